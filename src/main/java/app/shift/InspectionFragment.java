/*
 * Builds a pre-inspection form from the session's inspection definition, keeps a result only while
 * every defined item has a value, and hands that result to the session before navigating back.
 * onCreate fills the shared items list with one row per definition item, and each row calls
 * refreshResult when it changes. refreshResult rebuilds result, and updateSubmitButton enables
 * submit only while result is set and no upload is running. When the definition requires a
 * signature, submit opens a signature activity, onActivityResult decodes the returned PNG, and
 * uploadSignature stores the uploaded document id in the result before submitResult runs.
 */
package app.shift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.workshift.inspection.InspectionListDef;
import com.cyridor.common.data.workshift.inspection.InspectionResult;
import com.cyridor.common.data.workshift.inspection.InspectionSigner;
import com.cyridor.common.data.workshift.inspection.item.InputItem;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;
import com.cyridor.driver.app.inspection.InspectionSignatureActivity;
import com.cyridor.driver.data.inspection.Inspections;

import app.dispatch3.User;
import app.inspection.InspectionAdapter;
import app.jobs.JobController;
import app.jobs.SessionManager;
import app.payment.SignatureUploader;
import app.serialize.CrashReporter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionFragment extends Fragment implements SessionManager.SessionListener, JobController.StateListener {

    /**
     * Request code that onActivityResult matches to recognise the signature activity's reply;
     * replies with any other code are ignored.
     */
    private static final int REQUEST_SIGNATURE = 2001;

    private DriverApp driver;

    private TextView    titleView;
    private TextView subtitleView;
    private RecyclerView  itemsView;
    private Button submitButton;

    /**
     * The adapter is built over the same items list, so rows added in onCreate appear after
     * notifyDataSetChanged without being handed over again.
     */
    InspectionAdapter adapter;
    List<InspectionAdapter.InputRow> items = new ArrayList<>();
    /**
     * Null means the form is incomplete or there is no definition; non-null means every defined
     * item had a value at the last refreshResult.
     */
    InspectionResult result = null;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * True from the start of an upload until onError or onComplete, and keeps submit disabled for
     * that whole span.
     */
    private boolean uploading = false;

    /**
     * Publishes only a non-null result and only while attached; the cast assumes the hosting
     * activity is a MainActivity.
     */
    private void submitResult() {
        if (result != null) {
            if (getActivity() != null && isAdded()) {
                driver.getSessionManager().setCurrentInspection(result);
                ((MainActivity) getActivity()).goBack();
            }
        }
    }

    public static InspectionFragment newInstance() {
        return new InspectionFragment();
    }

    /**
     * Both listener callbacks are required by the implemented interfaces and have no effect here.
     */
    @Override
    public void onStateChanged(int id, Object data) {

    }

    @Override
    public void onEvent(int event, Object args) {

    }

    private void showUploadError() {
        // The dialog needs an activity context, so nothing is shown once the fragment is detached.
        if (getActivity() == null || !isAdded()) return;
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.Error)
            .setMessage(R.string.Failed_to_upload_signature)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * Uploads the captured signature and records the resulting document
     * reference in the InspectionResult.
     */
    private void uploadSignature(Bitmap signature) {
        // The result is captured at call time, so the signature is attached to the result that was
        // signed, and the DONE stage writes that same object back into the field.
        InspectionResult current = result;
        if (current == null) {
            return;
        }
        uploading = true;
        // Disabling submit at once stops a second tap from starting a second upload before the
        // first finishes.
        submitButton.setEnabled(false);

        SignatureUploader uploader = new SignatureUploader(driver.getSessionManager());
        DisposableObserver<SignatureUploader.UploadProgress> observer = new DisposableObserver<SignatureUploader.UploadProgress>() {
            @Override
            public void onNext(SignatureUploader.UploadProgress progress) {
                // Progress that arrives after detach is dropped, so the result is not published;
                // only the DONE stage does any work.
                if (!isAdded()) {
                    return;
                }
                if (progress.stage == SignatureUploader.UploadProgress.Stage.DONE) {
                    InspectionResult.SignatureResult signatureResult = new InspectionResult.SignatureResult();
                    signatureResult.doc_id = progress.response.prepareResponse.signature._id;
                    InspectionResult oldResult = current;
                    oldResult.signature = signatureResult;
                    result = oldResult;
                    submitResult();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error is logged and uploading cleared even when detached, so a later
                // updateSubmitButton can enable submit again.
                CrashReporter.logException(e);
                uploading = false;
                if (!isAdded()) {
                    return;
                }
                updateSubmitButton();
                showUploadError();
            }

            @Override
            public void onComplete() {
                uploading = false;
                updateSubmitButton();
                // CompositeDisposable.remove also disposes the observer, which keeps the composite
                // from growing across repeated uploads.
                disposables.remove(this);
            }
        };
        disposables.add(observer);

        String reference = InspectionSigner.buildReference(current);
        // When there is no driver info, an empty string is sent in place of the resource id.
        User user = driver.getSessionManager().getDriverInfo();

        // The upload runs on the io scheduler, and callbacks are delivered on the main thread
        // because they touch views.
        uploader.prepareAndUpload(reference, user != null ? user.resourceId : "", signature)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Returns the definition's pre list, or null when the session holds no inspections.
     */
    InspectionListDef getPreInspection() {
        Inspections inspections = driver.getSessionManager().getInspections();
        if(inspections == null) return null;
        return inspections.pre;
    }

    /**
     * Example: the definition has keys a and b, and only a's row has a value; b fails the check,
     * the field becomes null and submit is disabled. Items follow definition order, rows whose
     * keys are not in the definition are ignored, and when keys are duplicated the last row wins
     * in the map.
     */
    void refreshResult() {

        InspectionListDef inspection = getPreInspection();

        // Without a definition any earlier result is cleared, so a stale result cannot be
        // submitted.
        if(inspection == null) {
            result = null;
            updateSubmitButton();
            return;
        }

        boolean allItemsHaveValues = true;
        Map<String, InspectionAdapter.InputRow> rowMap = new HashMap<>();

        for(InspectionAdapter.InputRow row : items) {
            rowMap.put(row.getKey(), row);
        }

        // This local shadows the field, which is assigned only once the completeness check is
        // done.
        InspectionResult result = new InspectionResult();

        for(InputItem item : inspection.items) {
            InspectionAdapter.InputRow row = rowMap.get(item.key);
            if(row == null || !row.hasValue()) {
                allItemsHaveValues = false;
            }
            InspectionResult.ItemResult ir = new InspectionResult.ItemResult();
            ir.key = item.key;
            ir.label = item.label;
            // A missing row gives a null value, but in that case the whole result is discarded
            // below.
            ir.value = row != null ? row.getValue(): null;
            result.items.add(ir);
        }

        this.result = allItemsHaveValues ? result : null;

        updateSubmitButton();
    }

    void updateSubmitButton() {
        if(submitButton == null) return;
        boolean enable = result != null && !uploading;
        submitButton.setEnabled(enable);
        // A disabled button is drawn at half opacity.
        submitButton.setAlpha(enable ? 1f : 0.5f);
    }

    void onSubmitClicked() {
        if(result == null) return;
        // Stores server time in whole seconds, for example 1700000000123 ms becomes 1700000000.
        result.filed = (int) (SessionManager.serverTimeMillis() / 1000);
        InspectionListDef inspection = getPreInspection();
        // With a required signature, submission continues in onActivityResult after the upload
        // rather than here.
        if (inspection != null && inspection.require_signature) {
            Intent intent = InspectionSignatureActivity.newIntent(getContext(), inspection.title);
            startActivityForResult(intent, REQUEST_SIGNATURE);
            return;
        }
        submitResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or foreign reply leaves the result and button unchanged, so the user can tap
        // submit again.
        if (requestCode != REQUEST_SIGNATURE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        byte[] png = data.getByteArrayExtra("EXTRA_SIGNATURE_PNG");
        if (png == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        uploadSignature(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // driver must be set before getPreInspection, which reads the session through it.
        driver = ((DriverApp) getActivity().getApplication());

        InspectionListDef inspection = getPreInspection();
        adapter = new InspectionAdapter(items, this);

        if(inspection != null) {
            for(InputItem item : inspection.items) {
                // Each row starts from an empty string and calls refreshResult whenever its value
                // changes.
                items.add(InspectionAdapter.InputRow.create(item, "", true, this::refreshResult));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.inspection, container, false);

        titleView = view.findViewById(R.id.inspection_tv_title);
        subtitleView = view.findViewById(R.id.inspection_tv_subtitle);
        InspectionListDef inspectionList = getPreInspection();

        if(inspectionList != null) {
            titleView.setText(inspectionList.title);
            subtitleView.setText(inspectionList.sub_title);
        }

        submitButton = view.findViewById(R.id.inspection_button_submit);
        if (inspectionList != null && inspectionList.require_signature) {
            // The button is relabelled Sign when the definition requires a signature.
            submitButton.setText(R.string.Sign);
        }

        itemsView = view.findViewById(R.id.inspection_rv_items);
        itemsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        itemsView.setAdapter(adapter);
        itemsView.setVisibility(View.VISIBLE);

        // Starts disabled; refreshResult in onResume sets the real state.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Clearing disposes any upload still running, so its callbacks do not arrive after
        // destruction.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the result on every resume, for example after returning from the signature
        // activity.
        refreshResult();
    }
}
