/*
 * Second step of a voice upload. On success it reads the clip id from metadata.id, sets it as
 * audioUuid on a new ChatMessage and sends that to the group kept by TokenRequestCallback. Upload
 * errors go to the app's error toaster and are recorded as failures.
 */
package app.messages2;

import android.util.Log;

import dispatch.ChatAudioApi;

import json.JsonException;
import json.JsonObject2;

import app.chat.ChatMessage;

class UploadCallback implements ChatAudioApi.UploadListener
{
    final TokenRequestCallback callback;

    UploadCallback(TokenRequestCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onError(int branch, int code, JsonObject2 error, Object token)
    {
        callback.chatManager.app.getErrorToaster().onError(branch);
        Log.d("TEST", "Failed to upload audio message.");
        this.callback.chatManager.reportUploadResult(false);

    }

    @Override
    public void onSuccess(JsonObject2 data, Object token)
    {
        // A missing "metadata" or "id" throws before sending, so nothing is sent and a failure is reported.
        try
        {
            JsonObject2 metadata = data.getJsonObject("metadata");
            String audioUuid = metadata.getString("id");

            ChatMessage message = new ChatMessage();
            message.audioUuid = audioUuid;
            this.callback.chatManager.sendMessage(message, this.callback.group);

            this.callback.chatManager.reportUploadResult(true);
        }
        catch (JsonException e)
        {
            e.printStackTrace();
            this.callback.chatManager.reportUploadResult(false);
        }
    }
}
