/*
 * Lets a driver replace the document for one permit category. onCreate reads the category id from
 * the arguments. onCreateView wires the clicks, shows the pending block's validity and asks a
 * per-fragment PermitDocumentManager to load the document. Tapping the upload card checks camera
 * permission and opens a chooser offering a file pick or a camera capture; onActivityResult
 * resolves the result to a file and passes it to importFile. The upload button runs the manager's
 * upload behind progress dialogs, and tapping the shown document opens a copy in Downloads or
 * queues a DownloadManager download. A receiver, registered from onResume to onPause, opens that
 * download when it finishes, and refreshView re-syncs every view from the manager after each
 * change.
 */
package com.cyridor.driver.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.cyridor.common.data.calendar.UsageBlock;
import com.cyridor.common.data.calendar.meta.PendingPermitMeta;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.data.permit.DocumentMetaData;
import com.cyridor.driver.data.permit.PermitCategory;
import com.cyridor.driver.data.permit.PermitValidity;

import app.shift.BaseFragment;

import app.throttle.TimeFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import app.jobs.DocumentCache;

import permits.PermitDocumentManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds the category id, one document manager, at most one progress dialog and the pending
 * download name; its view fields are filled by PermitUpdateFragment_ViewBinding through bindViews
 * in onCreateView.
 */
public class PermitUpdateFragment extends BaseFragment {
  /**
   * Bundle key written by newInstance and read back in onCreate.
   */
  private static final String ARG_PERMIT_CATEGORY = "category";

  public final static Logger LOG = LoggerFactory.getLogger(PermitUpdateFragment.class);

  @BindView(R.id.fragment_permit_update_progress_bar_file)
  ProgressBar fileProgressBar;
  @BindView(R.id.fragment_permit_update_view_file)
  View fileView;
  @BindView(R.id.fragment_permit_update_image_view_file)
  ImageView imageView;
  @BindView(R.id.fragment_permit_update_view_file_info)
  View fileInfoView;
  @BindView(R.id.fragment_permit_update_text_view_file_name)
  TextView fileNameTextView;
  @BindView(R.id.fragment_permit_update_card_view_set_expiry_date)
  CardView setExpiryDateCardView;
  @BindView(R.id.fragment_permit_update_text_view_expiry_date_title)
  TextView expiryDateTitleTextView;
  @BindView(R.id.fragment_permit_update_text_view_expiry_date)
  TextView expiryDateTextView;
  @BindView(R.id.fragment_permit_update_card_view_upload_file)
  CardView uploadFileCardView;
  @BindView(R.id.fragment_permit_update_button_upload)
  Button uploadButton;
  @BindView(R.id.fragment_permit_update_view_updated_date)
  View updatedDateView;
  @BindView(R.id.fragment_permit_update_text_view_updated_date)
  TextView updatedDateTextView;

  /**
   * One manager per fragment instance, so the loaded document, chosen expiry date and upload state
   * last only as long as this fragment.
   */
  PermitDocumentManager documentManager = new PermitDocumentManager();
  /**
   * The same array is checked in checkCameraPermission and again in onRequestPermissionsResult.
   */
  String cameraPermissions[] = {Manifest.permission.CAMERA};

  private DriverApp driverApp;

  /**
   * Boxed so that null means no arguments were given; getInt yields 0 for a missing key, so with
   * arguments present it is never null.
   */
  private Integer categoryId;

  /**
   * showProgress dismisses the old dialog before storing a new one, and dismissProgress clears it
   * after dismissing.
   */
  private ProgressDialog progressDialog;

  public PermitUpdateFragment() {
    // Required empty public constructor
  }

  /**
   * Builds the fixed per-category path <external cache>/permits/<key>.jpeg, e.g. a category named
   * "Taxi Licence" gives "taxilicence.jpeg". The capture URI and importFile's destination both use
   * this path, so a camera capture lands straight in it. It reads driverApp and categoryId, so it
   * works only after onCreate.
   */
  private File getPermitFile(Context context) {
    File folder = new File(context.getExternalCacheDir(), "permits");
    if (!folder.exists()) {
      folder.mkdirs();
    }
    PermitCategory permitCategory = driverApp.getPermitManager().getCategory(categoryId);
    File f = new File(folder,
      toFileKey(permitCategory.usageBlockCategory.name) + ".jpeg"
    );
    return f;
  }

  /**
   * Used from Android 7 on: creates the empty file and returns a FileProvider content URI under
   * the package-name authority that the camera app can write to. If createNewFile throws, the
   * error is printed and a URI is still returned.
   */
  private Uri createCaptureUri() {
    Context context = requireActivity();
    File file = getPermitFile(context);
    try {
      file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return FileProvider.getUriForFile(
      context,
      context.getPackageName(),
      file
    );
  }

  /**
   * A plain file URI for the same path. It is used for capture before Android 7 and in
   * onActivityResult to recover the capture file's path.
   */
  private Uri getPermitFileUri() {
    return Uri.fromFile(getPermitFile(getActivity()));
  }

  /**
   * new File(name).getName() keeps only the last path segment, so a display name such as "a/b.pdf"
   * becomes "b.pdf" inside the permits folder; the file itself is not created here.
   */
  private File createPermitFile(String name, Context context) {
    File folder = new File(context.getExternalCacheDir(), "permits");
    if (!folder.exists()) {
      folder.mkdirs();
    }
    return new File(folder, new File(name).getName());
  }

  /**
   * Canonical paths resolve "..", so the check catches names that escape the folder: for the name
   * "..", permits/.. resolves to the cache dir, whose parent is not permits, so the method returns
   * false.
   */
  private boolean isInPermitFolder(File file, Context context) throws IOException {
    File folder = new File(context.getExternalCacheDir(), "permits").getCanonicalFile();
    File parent = file.getCanonicalFile().getParentFile();
    return parent != null && parent.equals(folder);
  }

  /**
   * Maps the validity type derived from the block's start and end to a heading string. A type not
   * listed leaves the result empty.
   */
  private String getValidityTitle(UsageBlock meta) {
    StringBuilder sb = new StringBuilder();

    PermitValidity validity = PermitValidity.getValidityForBlockTimes(
      meta.start, meta.end
    );

    switch (validity.type) {
      case ALWAYS:
        sb.append(getString(R.string.Always));
        break;
      case NEVER:
        sb.append(getString(R.string.Invalid));
        break;
      case BEFORE:
        sb.append(getString(R.string.Valid_through));
        break;
      case AFTER:
        sb.append(getString(R.string.Valid_from));
        break;
      case BETWEEN:
        sb.append(getString(R.string.Valid_between));
        break;
      case OUTSIDE:
        sb.append(getString(R.string.Suspended_between));
        break;
    }

    return sb.toString();
  }

  /**
   * validityTimes are seconds and are multiplied by 1000 for Date, e.g. 60 becomes 60000 ms.
   * BEFORE and AFTER show one date, BETWEEN and OUTSIDE show "first - second", and ALWAYS and
   * NEVER give an empty string.
   */
  private String getValidityText(UsageBlock meta) {
    DateFormat dateFormat = new SimpleDateFormat(TimeFormats.datePattern.longPattern);
    StringBuilder sb = new StringBuilder();

    PermitValidity validity = PermitValidity.getValidityForBlockTimes(
      meta.start, meta.end
    );

    switch (validity.type) {
      case BEFORE:
        sb.append(
          dateFormat.format(
            new Date(validity.validityTimes[0] * 1000L)
          )
        );
        break;
      case AFTER:
        sb.append(
          dateFormat.format(
            new Date(validity.validityTimes[0] * 1000L)
          )
        );
        break;
      case BETWEEN:
        sb.append(dateFormat.format(
          new Date(validity.validityTimes[0] * 1000L)) + " - " + dateFormat.format(
            new Date(validity.validityTimes[1] * 1000L)));
        break;
      case OUTSIDE:
        sb.append(dateFormat.format(
          new Date(validity.validityTimes[0] * 1000L)) + " - " + dateFormat.format(
            new Date(validity.validityTimes[1] * 1000L)));
        break;
    }

    return sb.toString();
  }

  /**
   * Calling it when no dialog is showing does nothing.
   */
  private void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * With the permission granted, the chooser opens at once; otherwise EasyPermissions asks with
   * code 2, and the answer arrives in onRequestPermissionsResult.
   */
  private void checkCameraPermission() {
    if (EasyPermissions.hasPermissions(getContext(), cameraPermissions)) {
      showCameraChooser();
    } else {
      EasyPermissions.requestPermissions(
        this,
        getString(R.string._camera_permissions_rationale),
        REQUEST_CAMERA_PERMISSIONS,
        cameraPermissions
      );
    }
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment PermitUpdateFragment.
   */
  public static PermitUpdateFragment newInstance(int category) throws IOException {
    // The category goes into the arguments Bundle, so it survives the fragment being recreated;
    // onCreate reads it back.
    PermitUpdateFragment fragment = new PermitUpdateFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_PERMIT_CATEGORY, category);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Code 2 tags the camera permission request; code 1 tags the chooser result that
   * onActivityResult handles.
   */
  private final static int REQUEST_CAMERA_PERMISSIONS = 2;
  private final static int REQUEST_FILE_PICKER = 1;

  /**
   * The chooser's main intent picks a file of any type, and camera capture is added as an extra
   * initial intent that writes to the permit file. Both come back under REQUEST_FILE_PICKER, so
   * onActivityResult has to tell them apart.
   */
  private void showCameraChooser() {
    Uri captureUri;
    // From Android 7 (N), file URIs handed to other apps are refused, so a FileProvider URI is
    // used there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      captureUri = createCaptureUri();
    } else {
      captureUri = getPermitFileUri();
    }

    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

    Intent pickFileIntent = new Intent();
    pickFileIntent.setAction(Intent.ACTION_GET_CONTENT);
    pickFileIntent.setType("*/*");

    Intent chooser = Intent.createChooser(pickFileIntent, getString(R.string.Select_Source));
    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCaptureIntent});
    startActivityForResult(chooser, REQUEST_FILE_PICKER);
  }

  /**
   * Shows an indeterminate dialog with an empty title, after removing any dialog already shown.
   */
  private void showProgress(String message) {
    dismissProgress();
    progressDialog = ProgressDialog.show(
      getActivity(),
      "",
      message,
      true
    );
  }

  /**
   * Pattern.quote makes the space a literal match; spaces are dropped and the rest lowercased,
   * e.g. "Taxi Licence" becomes "taxilicence". Other whitespace is kept.
   */
  private String toFileKey(String name) {
    return name.replaceAll(Pattern.quote(" "), "").toLowerCase();
  }

  /**
   * For content URIs, takes DISPLAY_NAME from the provider's first row. With no such name, or for
   * other schemes, it falls back to the last path segment, e.g. "/docs/scan.pdf" gives "scan.pdf".
   */
  public String getFileName(Uri uri) {
    String result = null;
    if (uri.getScheme().equals("content")) {
      Cursor cursor = driverApp.getContentResolver().query(uri, null, null, null, null);
      try {
        if (cursor != null && cursor.moveToFirst()) {
          result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    if (result == null) {
      result = uri.getPath();
      int cut = result.lastIndexOf('/');
      if (cut != -1) {
        result = result.substring(cut + 1);
      }
    }
    return result;
  }

  /**
   * Runs on every completed-download broadcast while registered. It opens the pending name once
   * and then clears it, so later broadcasts do nothing.
   */
  private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (pendingDownloadName != null) {
        openDownloadedFile(pendingDownloadName);
        pendingDownloadName = null;
      }
    }
  };

  /**
   * Set to the "hash.name" key when a document download is queued from the file view's click
   * handler.
   */
  private String pendingDownloadName;

  public void openDownloadedFile(String name) {
    try {

      File file = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + name
      );
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      // e.g. "ab12.permit.pdf" yields the extension "pdf".
      String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
      String type = mime.getMimeTypeFromExtension(ext);

      if (type == null) {
        type = "*/*";
      }

      Intent viewIntent = new Intent(Intent.ACTION_VIEW);
      // Handed over through the app's FileProvider, as a plain file link is refused on Android 7+.
      viewIntent.setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName(), file), type);
      viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(viewIntent);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Re-syncs the views from documentManager and the category. It is called on first view, after
   * fetch, expiry choice, import errors, upload results and onResume. A NullPointerException
   * anywhere, e.g. when views are not bound, is logged and the remaining steps are skipped.
   */
  public void refreshView() {
    try {
      updatedDateView.setVisibility(View.GONE);
      PermitCategory permit;

      // The expiry date is in milliseconds and goes straight into Date. It overwrites the validity
      // title and text that onCreateView set.
      if (documentManager.getExpiryDate() != null) {
        expiryDateTitleTextView.setText(R.string.Expiry_date);

        DateFormat dateFormat = new SimpleDateFormat(TimeFormats.datePattern.longPattern);
        expiryDateTextView.setText(
          dateFormat.format(
            new Date(
              documentManager.getExpiryDate()
            )
          )
        );
      }

      permit = driverApp.getPermitManager().getCategory(categoryId);

      if (permit.pending != null) {
        updatedDateView.setVisibility(View.VISIBLE);


        // Event timestamps are seconds, and the largest one wins. A value of 0 means there were no
        // events, so the row is hidden again, though its text is still set.
        int latest = 0;

        if (permit.pending.meta instanceof PendingPermitMeta) {
          for (PendingPermitMeta.Event event : ((PendingPermitMeta) permit.pending.meta).events) {
            if (event.ts > latest) {
              latest = event.ts;
            }
          }
        }

        if (latest == 0) {
          updatedDateView.setVisibility(View.GONE);
        }

        updatedDateTextView.setText(
          new SimpleDateFormat(TimeFormats.datePattern.longPattern).format(
            new Date(latest * 1000L)
          )
        );
      }

      // The manager alone decides whether an upload is possible.
      uploadButton.setEnabled(documentManager.canUpload());

      DocumentMetaData document = documentManager.getDocument();

      if (document != null) {
        fileView.setVisibility(View.VISIBLE);
        fileNameTextView.setText(document.name);
        fileProgressBar.setVisibility(View.GONE);
        // The listener is replaced on every refresh and captures the document current at that
        // time.
        fileView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (document == null) {
              return;
            }

            // Key "hash.name", e.g. hash "ab12" and name "permit.pdf" give "ab12.permit.pdf". It
            // names both the Downloads file and pendingDownloadName, so a second tap reuses the
            // file already downloaded.
            String fileKey = document.hash + "." + document.name;

            File f = new File(
              Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileKey
            );

            if (f.exists()) {
              openDownloadedFile(fileKey);
              return;
            }

            // Fetches a download URL for the document id. On success the file is queued, and
            // downloadCompleteReceiver opens it once the download finishes.
            driverApp.getMeterManager().fetchDocumentUrl(
              document._id,
              new DocumentCache.QueryCallback() {
                @Override
                public void onSuccess(String url) {
                  // Set before enqueue so that the completion broadcast finds it.
                  pendingDownloadName = fileKey;
                  DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url)
                  );
                  request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileKey);
                  request.setTitle(document.name);
                  request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                  DownloadManager dm = (DownloadManager) driverApp.getSystemService(Context.DOWNLOAD_SERVICE);
                  dm.enqueue(request);
                }

                @Override
                public void onFailure() {
                  // The fragment's views may be gone when this callback arrives, so any exception
                  // is ignored.
                  try {
                    fileProgressBar.setVisibility(View.GONE);
                  } catch (Exception e) {
                  }
                }
              }
            );
          }
        });
      }
    } catch (NullPointerException e) {
      LOG.error("Failed to refresh permits", e);
    }
  }

  /**
   * Only RESULT_OK from the chooser is handled. The result is resolved to either the capture file
   * or a copy of the picked file, then handed to importFile along with the fixed permit path.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {

      if (requestCode == REQUEST_FILE_PICKER) {

        // Here we handle importing of files from camera and the selection

        boolean isCaptureIntent = true;
        // Capture is assumed unless a URI comes back; with a URI, only an ACTION_IMAGE_CAPTURE
        // action counts as capture. For example, null data means capture.
        if (data != null && data.getData() != null) {
          isCaptureIntent = data.getAction() == null ?
            false : data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        File targetFile = null;

        if (isCaptureIntent) {
          // The output file we set is actually the target file
          targetFile = new File(getPermitFileUri().getPath());
        } else {

          // Copy the selected file into the app's cache folder
          Uri fileUri = data == null ? null : data.getData();

          if (fileUri != null) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
              inputStream = driverApp.getContentResolver().openInputStream(fileUri);
              // The name is cut to its last segment and then checked against the permits folder
              // before anything is written.
              File permitFile = createPermitFile(getFileName(fileUri), driverApp);
              if (!isInPermitFolder(permitFile, driverApp)) {
                throw new IOException("Invalid file name");
              }
              outputStream = new FileOutputStream(permitFile);
              // Copies in 1024-byte chunks until read returns -1.
              byte buffer[] = new byte[1024];

              for (int read = 0; (read = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, read);
              }
              // Assigned only after the whole copy has finished, so a failure part-way leaves
              // targetFile null.
              targetFile = permitFile;
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              if (inputStream != null) {
                try {
                  inputStream.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
              if (outputStream != null) {
                try {
                  outputStream.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }

        // targetFile is still null when no URI came back, or when opening the stream, the name
        // check or the copy failed.
        documentManager.importFile(targetFile, getPermitFile(getActivity()), new PermitDocumentManager.UploadErrorListener() {
          @Override
          public void onError() {
            // Import errors show a toast and refresh; no success callback is passed here.
            Toast.makeText(getContext(), R.string.Error, 1).show();
            refreshView();
          }

          @Override
          public void onDocumentTooBig() {
            Toast.makeText(getContext(), R.string._error_Document_too_big, 1).show();
            refreshView();
          }
        });
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set first because getPermitFile, refreshView and the click handlers all read it.
    driverApp = (DriverApp) getActivity().getApplication();

    if (getArguments() != null) {
      categoryId = getArguments().getInt(ARG_PERMIT_CATEGORY);
    }

    // Null only without arguments; the screen is left through a back press, but onCreate still
    // returns normally.
    if (categoryId == null) {
      getActivity().onBackPressed();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Binds the views, sets up the toolbar, wires three click handlers, shows the pending validity
    // and then starts loading the document.
    View view = inflater.inflate(R.layout.fragment_permit_update, container, false);
    bindViews(this, view);
    // The category is looked up once here and used for the title, the validity text and load.
    PermitCategory permit = driverApp.getPermitManager().getCategory(categoryId);
    Toolbar toolbar = view.findViewById(R.id.cyridor_toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setTitle(getString(R.string.Update_Permit) + " " + permit.usageBlockCategory.name.toUpperCase());
    uploadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Upload and submit each replace the progress dialog; success or failure dismisses it and
        // refreshes, and success also shows a toast.
        documentManager.upload(new PermitDocumentManager.UploadStateListener() {
          @Override
          public void onUploadStarted() {
            showProgress(getResources().getString(R.string.Uploading_ppp));
          }

          @Override
          public void onSuccess() {
            dismissProgress();
            refreshView();
            Toast.makeText(getActivity(), R.string.Permit_has_been_uploaded, Toast.LENGTH_SHORT)
              .show();
          }

          @Override
          public void onSubmitStarted() {
            showProgress(getResources().getString(R.string.Submitting_ppp));
          }

          @Override
          public void onFailure() {
            dismissProgress();
            refreshView();
          }
        });
      }
    });

    uploadFileCardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        checkCameraPermission();
      }
    });
    setExpiryDateCardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the picker on the current expiry date; a chosen time is stored in the manager and
        // the views refreshed.
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(
          documentManager.getExpiryDate()
        );
        datePickerFragment.setListener(
          new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long timeMillis) {
              documentManager.setExpiryDate(timeMillis);
              refreshView();
            }
          }
        );
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
      }
    });

    // fileView is INVISIBLE rather than GONE, so it keeps its space until refreshView shows a
    // document.
    imageView.setVisibility(View.GONE);
    fileView.setVisibility(View.INVISIBLE);
    fileProgressBar.setVisibility(View.GONE);

    // Fills the expiry row from the pending block's validity; refreshView replaces it once the
    // manager has an expiry date.
    if (permit.pending != null) {
      expiryDateTitleTextView.setText(
        getValidityTitle(permit.pending)
      );
      expiryDateTextView.setText(
        getValidityText(permit.pending)
      );
    }

    // The listener shows the spinner when fetching starts; on fetch, refreshView hides it if a
    // document is present.
    documentManager.load(
      categoryId,
      permit.pending,
      driverApp.getMeterManager(),
      driverApp.getPermitManager(),
      new PermitDocumentManager.FetchStateListener() {
        @Override
        public void onFetched() {
          refreshView();
        }

        @Override
        public void onFetchStarted() {
          fileProgressBar.setVisibility(View.VISIBLE);
        }
      }
    );

    // Runs at once so the views reflect the manager before the fetch completes.
    refreshView();

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    // Pairs with the registration in onResume, so the receiver is active only while the fragment
    // is resumed.
    driverApp.unregisterReceiver(downloadCompleteReceiver);
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // Ignores the request code and results and simply checks the permission again; a denial does
    // nothing.
    if (EasyPermissions.hasPermissions(getContext(), cameraPermissions)) {
      showCameraChooser();
    }
  }

  @SuppressLint("UnspecifiedRegisterReceiverFlag")
  @Override
  public void onResume() {
    super.onResume();

    // Listen for finished downloads so a requested document can be opened
    ContextCompat.registerReceiver(
      driverApp,
      downloadCompleteReceiver,
      new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
      ContextCompat.RECEIVER_EXPORTED
    );

    // Refreshes on every return to the screen, e.g. after the chooser or a date picker closes.
    refreshView();
  }

}
