/*
 * Shows one permit category: its validity wording and dates, when the active permit was last
 * updated, whether a pending update needs attention, and the permit's attached document.
 * onCreateView fills the fixed parts from the permit manager. It also starts an asynchronous
 * document lookup, whose result is stored in document and triggers updateFileView. Tapping the
 * file either opens a copy in the public Downloads folder whose hash matches, or fetches a URL and
 * queues a DownloadManager download, remembering the name in pendingFileName. downloadReceiver is
 * registered only between onResume and onPause, and opens that pending file when a
 * download-complete broadcast arrives.
 */
package com.cyridor.driver.app.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.cyridor.common.data.calendar.UsageBlock;
import com.cyridor.common.data.calendar.meta.PendingPermitMeta;
import com.cyridor.common.data.calendar.meta.PermitMeta;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;
import com.cyridor.driver.data.permit.DocumentMetaData;
import com.cyridor.driver.data.permit.PermitCategory;
import com.cyridor.driver.data.permit.PermitValidity;
import com.cyridor.txconnect.connect.ui.fontmaterial.TextMaterial;

import app.shift.BaseFragment;

import app.throttle.TimeFormats;

import app.serialize.FileHasher;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.jobs.DocumentCache;

public class PermitFragment extends BaseFragment {

    @BindView(R.id.fragment_permit_progress_bar_file)
    ProgressBar fileProgressBar;
    @BindView(R.id.fragment_permit_view_file_info)
    View fileInfoView;
    @BindView(R.id.fragment_permit_view_no_file)
    View noFileView;
    @BindView(R.id.fragment_permit_view_file)
    View fileView;
    @BindView(R.id.fragment_permit_image_view_file)
    ImageView imageView;
    @BindView(R.id.fragment_permit_text_view_file_name)
    TextView fileNameTextView;
    @BindView(R.id.fragment_permit_text_view_period)
    TextView periodTextView;
    @BindView(R.id.fragment_permit_text_view_period_date)
    TextView periodDateTextView;
    @BindView(R.id.fragment_permit_button_update)
    View updateButton;
    @BindView(R.id.fragment_permit_button_update_text)
    TextView updateButtonTextView;
    @BindView(R.id.fragment_permit_text_material_attention_icon)
    TextMaterial attentionIconTextMaterial;
    @BindView(R.id.fragment_permit_view_updated_date)
    View updatedDateView;
    @BindView(R.id.fragment_permit_text_view_updated_date)
    TextView updatedDateTextView;

    /**
     * Set by the loadDocument callback and null until then, so updateFileView skips the file
     * section while it is null.
     */
    private DocumentMetaData document;
    private DriverApp driverApp;


    /**
     * Boxed so an absent value can be null; onCreate reads it from the "category" argument written
     * by newInstance.
     */
    private Integer category;

    /**
     * Name of the file queued for download in the Downloads folder. It is cleared after opening,
     * so a later completion broadcast does nothing.
     */
    private String pendingFileName;

    /**
     * Reacts to any download-complete broadcast without checking which download finished, so
     * whatever name is pending at that moment gets opened.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingFileName != null) {
                openFile(pendingFileName);
                pendingFileName = null;
            }
        }
    };

    /**
     * Maps the validity kind, derived from the block's start and end, to its label string;
     * describeValidityDates adds the dates separately. A kind not listed here yields an empty
     * string.
     */
    private String describeValidity(UsageBlock activeBlock) {
        StringBuilder stringBuilder = new StringBuilder();
        PermitValidity v = PermitValidity.getValidityForBlockTimes(activeBlock.start, activeBlock.end);
        switch (v.type) {
            case ALWAYS: {
                stringBuilder.append(getString(R.string.Always));
                break;
            }
            case NEVER: {
                stringBuilder.append(getString(R.string.Invalid));
                break;
            }
            case BEFORE: {
                stringBuilder.append(getString(R.string.Valid_through));
                break;
            }
            case AFTER: {
                stringBuilder.append(getString(R.string.Valid_from));
                break;
            }
            case BETWEEN: {
                stringBuilder.append(getString(R.string.Valid_between));
                break;
            }
            case OUTSIDE: {
                stringBuilder.append(getString(R.string.Suspended_between));
                break;
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Formats the boundary dates for the same validity kind. validityTimes hold seconds, hence the
     * multiplication by 1000 to get milliseconds: BETWEEN with times 100 and 200 formats the dates
     * at 100000 ms and 200000 ms, joined by " - ". ALWAYS and NEVER produce an empty string, which
     * onCreateView uses to switch its layout.
     */
    private String describeValidityDates(UsageBlock activeBlock) {
        DateFormat sdf = new SimpleDateFormat(TimeFormats.datePattern.longPattern);
        StringBuilder stringBuilder = new StringBuilder();
        PermitValidity v = PermitValidity.getValidityForBlockTimes(activeBlock.start, activeBlock.end);
        switch (v.type) {
            case BEFORE: {
                stringBuilder.append(sdf.format(new Date(v.validityTimes[0] * 1000L)));
                break;
            }
            case AFTER: {
                stringBuilder.append(sdf.format(new Date(v.validityTimes[0] * 1000L)));
                break;
            }
            case BETWEEN: {
                stringBuilder.append(sdf.format(new Date(v.validityTimes[0] * 1000L)) + " - " + sdf
                        .format(new Date(v.validityTimes[1] * 1000L)));
                break;
            }
            case OUTSIDE: {
                stringBuilder.append(sdf.format(new Date(v.validityTimes[0] * 1000L)) + " - " + sdf
                        .format(new Date(v.validityTimes[1] * 1000L)));
                break;
            }

        }
        return stringBuilder.toString();
    }


    /**
     * The category travels in the arguments bundle so it survives fragment re-creation; onCreate
     * reads it back under the same key.
     */
    public static PermitFragment newInstance(int category) {
        PermitFragment fragment = new PermitFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    public void openFile(String fileName) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimetype == null) {
                mimetype = "*/*";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Handed over through the app's FileProvider, as a plain file link is refused on Android 7+.
            intent.setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName(), file), mimetype);
            // Gives the receiving app temporary read access to the content URI; without this grant
            // the viewer could not read the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the attention icon and, once document is known, the file row and its click
     * handling. It runs at the end of onCreateView, on every onResume and after the document
     * loads, so document may still be null here. A NullPointerException anywhere in it ends the
     * refresh silently.
     */
    public void updateFileView() {
        try {
            // Hidden first, so a pending update that no longer needs attention clears the icon on
            // refresh.
            attentionIconTextMaterial.setVisibility(View.GONE);
            UsageBlock pendingBlock = driverApp.getPermitManager().getCategory(category).pending;
            if (pendingBlock != null) {
                if (pendingBlock.meta instanceof PendingPermitMeta) {
                    // Only the missing and rejected pending statuses show the attention icon; any
                    // other status leaves it hidden.
                    switch (((PendingPermitMeta) pendingBlock.meta).status) {
                        case missing:
                        case rejected:
                            attentionIconTextMaterial.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            if (document != null) {
                fileNameTextView.setText(document.name);
                fileProgressBar.setVisibility(View.GONE);
                fileView.setVisibility(View.VISIBLE);
                // The listener reads document when clicked, so a document reloaded later is picked
                // up.
                fileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The document name serves as the file name in Downloads, both for the
                        // hash check and as the download destination.
                        final String fileName = document.name;
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
                        try {
                            if (file.exists()) {
                                // Open the local copy only if it matches the document's hash; otherwise move it aside
                                String fileHash = FileHasher.sha256Hex(file);
                                if (fileHash.equalsIgnoreCase(document.hash)) {
                                    openFile(fileName);
                                    return;
                                }
                                // A differing file with the same name is moved aside, so the
                                // download can take that name.
                                renameWithTimestamp(fileName);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }


                        // Reached when no local copy exists, its hash differs, or hashing threw.
                        driverApp.getMeterManager().getDownloadUrl(document._id, new DocumentCache.QueryCallback() {
                            @Override
                            public void onSuccess(String url) {
                                // Recorded before enqueueing, so the completion broadcast finds
                                // it.
                                pendingFileName = fileName;
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                // Same folder and name that openFile and the hash check look up.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                                request.setTitle(document.name);
                                // The system notification stays after completion, giving a second
                                // way to open the file.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                DownloadManager manager = (DownloadManager) driverApp.getSystemService(Context.DOWNLOAD_SERVICE);
                                manager.enqueue(request);
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    // Any exception while hiding the spinner is ignored.
                                    fileProgressBar.setVisibility(View.GONE);
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                });

            }

        } catch (NullPointerException e) {
        }
    }

    /**
     * Moves an existing Downloads file aside by inserting a timestamp before its extension, e.g.
     * report.pdf becomes report-<timestamp>.pdf. A name with no usable extension, such as
     * "archive." where nothing follows the last dot, gets the timestamp appended at the end
     * instead. The hh pattern field is the 12-hour clock hour.
     */
    public void renameWithTimestamp(String fileName) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
            if (fileName.contains(".")) {
                String parts[] = splitFileName(fileName);
                if (parts.length > 1) {
                    file.renameTo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + parts[0] + "-" + new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date()) + "." + parts[1]));
                    return;
                }
            }
            file.renameTo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName + "-" + new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date())));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Splits at the last dot into base name and extension
    public String[] splitFileName(String fileName) {
        // For example, scan.v2.pdf gives [scan.v2, pdf], while "archive." has no match and comes
        // back whole as a single element.
        return fileName.split("\\.(?=[^\\.]+$)");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; the listeners and callbacks below all go through it.
        driverApp = (DriverApp) getActivity().getApplication();
        if (getArguments() != null) {
            category = getArguments().getInt("category");
        }

        if (category == null) {
            // bad launch parameters, exit
            getActivity().onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets up the toolbar, update button and validity text straight away, then shows the
        // no-file state until a document lookup, if one is needed, completes.
        View v = inflater.inflate(R.layout.fragment_permit, container, false);

        // Must run before any bound field is touched below.
        bindViews(this, v);

        final PermitCategory permitCategory = driverApp.getPermitManager().getCategory(category);

        Toolbar toolbar = v.findViewById(R.id.cyridor_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The support action bar exists only after setSupportActionBar, so this order is required.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle(getString(R.string.Permit) + " " + permitCategory.usageBlockCategory.name
               .toUpperCase());

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermitUpdateFragment fragment = null;
                try {
                    // newInstance is declared to throw IOException, which is rethrown unchecked.
                    // The replacement goes on the back stack, so Back returns to this screen.
                    fragment = PermitUpdateFragment.newInstance(permitCategory.usageBlockCategory.cat_id);
                    ((MainActivity) getActivity())
                            .replaceFragmentWithBackStack(R.id.fragment_container, fragment, "PermitUpdateFragment");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // With a pending update the button leads to viewing it rather than starting a new one.
        updateButtonTextView.setText(permitCategory.pending != null ? R.string.View_pending_update : R.string.Update);

        if (permitCategory.active != null) {
            String description = describeValidity(permitCategory.active);
            periodTextView.setText(description);
            periodTextView.setVisibility(View.VISIBLE);
            String validity = describeValidityDates(permitCategory.active);
            // ALWAYS and NEVER carry no dates. In that case the label row reads Validity and the
            // description moves to the date row, e.g. "Validity" over "Always".
            if (validity.length() > 0) {
                periodDateTextView.setText(validity);
            } else {
                periodTextView.setText(R.string.Validity);
                periodDateTextView.setText(description);
            }

            updatedDateView.setVisibility(View.VISIBLE);
            // ts goes to Date unchanged, i.e. it is used as epoch milliseconds.
            updatedDateTextView.setText(new SimpleDateFormat(TimeFormats.datePattern.longPattern)
                    .format(new Date(permitCategory.active.ts)));
        } else {
            periodTextView.setText(R.string.Invalid);
            periodDateTextView.setText(R.string.No_active_permit);
            updatedDateView.setVisibility(View.GONE);

        }

        // Default no-file state with the spinner hidden; it is switched below when the active
        // permit names a resource.
        noFileView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);
        fileProgressBar.setVisibility(View.GONE);
        PermitMeta permitMeta = null;
        if (permitCategory.active != null && permitCategory.active.meta instanceof PermitMeta) {
            permitMeta = (PermitMeta) permitCategory.active.meta;
            if (permitMeta.resource_id != null && permitMeta.resource_id.length() > 0) {
                // INVISIBLE keeps the row's space while the spinner shows; updateFileView makes
                // the row visible once the document arrives.
                fileView.setVisibility(View.INVISIBLE);
                fileProgressBar.setVisibility(View.VISIBLE);
                noFileView.setVisibility(View.GONE);
                driverApp
                        .getMeterManager().loadDocument(permitMeta.resource_id, new DocumentCache.DocumentCallback() {
                    @Override
                    public void onSuccess(DocumentMetaData doc) {
                        document = doc;
                        updateFileView();
                    }

                    @Override
                    public void onFailure() {
                        try {
                            fileProgressBar.setVisibility(View.GONE);
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        }
        // Updates the attention icon at once; the file row waits for the document.
        updateFileView();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. A download that finishes while paused leaves
        // pendingFileName set until the next completion broadcast.
        driverApp.unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on the application context, matching the unregister call in onPause.
        ContextCompat.registerReceiver(driverApp, downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), 2);
        // Re-reads the pending status, so the attention icon reflects changes made while the
        // screen was in the background.
        updateFileView();
    }

}
