package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.zalsavel.android.core.data.result.Failure

/**
 * Holds a sign-in while the browser shows the sign-in page: it opens the page, and the sign-in
 * server's redirect to the app's redirect URL comes back to it with the code, which it hands to
 * the auth task that asked. Leaving it without a redirect cancels that task.
 */
class OAuthActivity : Activity() {
    private var browserOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserOpened = savedInstanceState?.getBoolean(KEY_BROWSER_OPENED) ?: false
        if (!handleRedirect(intent) && !browserOpened) {
            val uri = intent.getParcelableExtra<Uri>(EXTRA_URI)
            val services = services()
            if (uri == null || services == null) {
                finish()
                return
            }
            browserOpened = true
            if (services.authWebLauncher.launchInBrowser(this, uri, intent.getIntExtra(EXTRA_TOOLBAR_COLOR, Color.WHITE)) is Failure) {
                intent.getStringExtra(EXTRA_TASK_ID)?.let { taskId -> services.authManager.cancel(taskId) }
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleRedirect(intent)
    }

    override fun onResume() {
        super.onResume()
        // Back from the browser without a redirect: the user left the sign-in page.
        if (browserOpened && !isFinishing && intent.data == null && resumedOnce) {
            intent.getStringExtra(EXTRA_TASK_ID)?.let { services()?.authManager?.cancel(it) }
            finish()
        }
        resumedOnce = true
    }

    private var resumedOnce = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_BROWSER_OPENED, browserOpened)
    }

    private fun handleRedirect(intent: Intent?): Boolean {
        val data = intent?.data ?: return false
        services()?.authManager?.onRedirect(data)
        finish()
        return true
    }

    private fun services(): TorlatroAuthServices? =
        (runCatching { TorlatroAuth.instance }.getOrNull() as? TorlatroAuthImpl)?.services

    companion object {
        private const val EXTRA_URI = "com.zalsavel.android.auth.URI"
        private const val EXTRA_TOOLBAR_COLOR = "com.zalsavel.android.auth.TOOLBAR_COLOR"
        private const val EXTRA_TASK_ID = "com.zalsavel.android.auth.TASK_ID"
        private const val KEY_BROWSER_OPENED = "browser_opened"

        internal fun intent(context: Context, uri: Uri, toolbarColor: Int, taskId: String): Intent =
            Intent(context, OAuthActivity::class.java)
                .putExtra(EXTRA_URI, uri)
                .putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor)
                .putExtra(EXTRA_TASK_ID, taskId)
    }
}
