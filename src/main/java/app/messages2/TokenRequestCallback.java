/*
 * First step of a voice upload. When a chat token arrives, it uploads using the two strings kept
 * from uploadVoiceMessage and passes itself to UploadCallback; when the token fails, it records an
 * upload failure.
 */
package app.messages2;

import android.util.Log;

import app.jobs.SessionManager;

class TokenRequestCallback implements SessionManager.TokenCallback
{
    ChatManager chatManager;

    final String companyId;
    final String userId;
    final ChatGroup group;

    TokenRequestCallback(ChatManager chatManager, String companyId, String userId, ChatGroup group)
    {
        this.chatManager = chatManager;
        this.companyId = companyId;
        this.userId = userId;
        this.group = group;
    }

    @Override
    public void onTokenReceived(String token)
    {
        chatManager.fileUploader.uploadAudio(token, companyId, userId, new UploadCallback(this), null);
    }

    @Override
    public void onTokenFailed()
    {
        Log.d("TEST", "Failed to get token.");
        chatManager.reportUploadResult(false);
    }
}
