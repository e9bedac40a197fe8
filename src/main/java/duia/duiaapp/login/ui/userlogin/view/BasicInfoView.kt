/*
 * A reusable ConstraintLayout row that inflates its own layout in every constructor, then lets
 * callers fill a title with up to four detail lines, an optional underlined action link and an
 * optional more arrow. All child views are looked up once at construction and kept in lateinit
 * fields, so the setters assume construction has finished. Each setter sets visibility in both
 * branches, so the same row can be filled again with fewer values without old text staying
 * visible.
 */
package duia.duiaapp.login.ui.userlogin.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.tool_core.helper.ClickListenerHelper
import duia.duiaapp.login.R

class BasicInfoView:ConstraintLayout {
    private lateinit var rootView: View
    private lateinit var tvBasicInfo: TextView
    private lateinit var tvCollection1: TextView
    private lateinit var tvCollection2: TextView
    private lateinit var tvCollection3: TextView
    private lateinit var tvCollection4: TextView
    private lateinit var tvCollectionInfoClick: TextView
    private lateinit var ivMore: ImageView
    /**
     * Every constructor ends in inflateView, so the lateinit child fields are assigned before any
     * setter can run.
     */
    constructor(context: Context) : super(context) {
        inflateView(context,null,0)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context,attrs,0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(context,attrs,defStyleAttr)
    }
    private fun inflateView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // With attachToRoot true, inflate adds the layout under this view and returns this view
        // itself, so rootView is the row and findViewById searches its new children.
        rootView =LayoutInflater.from(context).inflate(R.layout.view_login_item_basicinfo,this,true)
        bindViews()
    }

    private fun bindViews() {
        tvBasicInfo = rootView.findViewById(R.id.tv_basicinfo)
        tvCollection1  = rootView.findViewById(R.id.tv_collection1)
        tvCollection2  = rootView.findViewById(R.id.tv_collection2)
        tvCollection3  = rootView.findViewById(R.id.tv_collection3)
        tvCollection4  = rootView.findViewById(R.id.tv_collection4)
        tvCollectionInfoClick  = rootView.findViewById(R.id.tv_collection_infoclick)
        ivMore = rootView.findViewById(R.id.iv_more)
    }

    /**
     * The first detail line is always shown. Lines two to four default to empty and are hidden
     * when empty. For example, setData("Title", "A", "B") shows A and B and hides lines three and
     * four.
     */
    fun setData(strBasicInfo:String,
                str_collection1:String,
                str_collection2:String="",
                str_collection3:String="",
                str_collection4:String=""){

        tvBasicInfo.setText(strBasicInfo)
        tvCollection1.setText(str_collection1)
        if (TextUtils.isEmpty(str_collection2)){
            tvCollection2.visibility = View.GONE
        }else{
            tvCollection2.visibility = View.VISIBLE
            tvCollection2.setText(str_collection2)
        }
        if (TextUtils.isEmpty(str_collection3)){
            tvCollection3.visibility = View.GONE
        }else{
            tvCollection3.visibility = View.VISIBLE
            tvCollection3.setText(str_collection3)
        }
        if (TextUtils.isEmpty(str_collection4)){
            tvCollection4.visibility = View.GONE
        }else{
            tvCollection4.visibility = View.VISIBLE
            tvCollection4.setText(str_collection4)
        }
    }

    /**
     * An empty label hides the link, though its text and color are still set below. When
     * highlighted, the whole label gets an underline span and the accent color, and the click
     * callback is attached. Otherwise it is plain grey text and this call attaches no listener.
     */
    fun setCollectionClick(str_collectionClick:String,highlighted:Boolean,clickBack: () ->Unit){

        if (TextUtils.isEmpty(str_collectionClick)){
            tvCollectionInfoClick.visibility = View.GONE
        }else{
            tvCollectionInfoClick.visibility = View.VISIBLE
        }

        val spString = SpannableString(str_collectionClick)
        spString.setSpan(UnderlineSpan(), 0, str_collectionClick.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (highlighted){
            tvCollectionInfoClick.setTextColor(resources.getColor(R.color.cl_6cd3a1))
            tvCollectionInfoClick.text = spString
            ClickListenerHelper.setClickListener(tvCollectionInfoClick) { view: View? ->runClickBack(clickBack, view) }
        }else{
            tvCollectionInfoClick.setTextColor(resources.getColor(R.color.cl_8e8e8e))
            tvCollectionInfoClick.text = str_collectionClick
        }
    }
    private fun runClickBack(clickBack: () -> Unit, view: View?) {
        clickBack.invoke()
    }

    /**
     * The click listener is registered on the whole row, not on ivMore, so a tap anywhere in the
     * row runs clickBack. With showMore false, only the arrow is hidden.
     */
    fun setMoreClick(showMore:Boolean,clickBack: () ->Unit){
        if (showMore){
            ivMore.visibility = View.VISIBLE
            ClickListenerHelper.setClickListener(this) { view: View? ->runMoreClickBack(clickBack, view) }
        }else{
            ivMore.visibility = View.GONE
        }
    }
    private fun runMoreClickBack(clickBack: () -> Unit, view: View?) {
        clickBack.invoke()
    }
}
