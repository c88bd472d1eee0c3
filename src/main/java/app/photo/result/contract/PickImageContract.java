/*
 * Connects the activity result API to MediaPickerActivity: createIntent puts the request into the
 * intent as a Serializable extra, and parseResult wraps the returned list in a PickResult.
 */
package app.photo.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.photo.MediaPickerActivity;
import app.photo.model.MediaData;
import app.photo.model.PickerParameter;
import app.photo.result.PickResult;

/**
 * Opens the picker with a request and gives back what was picked.
 */
public class PickImageContract extends ActivityResultContract<PickerParameter, PickResult> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PickerParameter input) {
        return new Intent(context, MediaPickerActivity.class).putExtra(MediaPickerActivity.EXTRA_PARAMETER, input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public PickResult parseResult(int resultCode, @Nullable Intent intent) {
        // A cancel or a missing intent gives an empty PickResult, whose isSuccess is false.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new PickResult(null);
        }
        // If the result extra is missing, the null list also yields an empty PickResult.
        return new PickResult((List<MediaData>) intent.getSerializableExtra(MediaPickerActivity.EXTRA_RESULT));
    }
}
