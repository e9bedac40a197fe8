/*
 * Receives the user's answer from a privacy dialog: agree or disagree.
 */
package loginui

interface PrivacyDialogCallback {
    fun onAgree()

    fun onDisagree()
}
