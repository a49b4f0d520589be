/*
 * Gets a picture from the gallery or the camera, shrinks, rotates and crops it, and hands the
 * result to an ImageSelectedListener. showImageSourceChooser stores the listener and shows a
 * two-button dialog; each choice checks its runtime permission and then starts an activity for
 * result. onActivityResult decodes the chosen image on an AsyncTask through loadBitmap and calls
 * the listener on the main thread. onRequestPermissionsResult resumes the flow after a permission
 * prompt, and the request codes pair up: 1002 and 102 for the gallery, 1001 and 101 for the
 * camera.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.AppUtils;
import com.taltenor.apps.carexs.dialogs.BitmapUtils;
import com.taltenor.apps.carexs.medicatie.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerFragment extends Fragment {

	private static final String LOG_TAG = ImagePickerFragment.class.getSimpleName();

	private ImageSelectedListener callback;

	private boolean hasCameraPermission;

	public static ImagePickerFragment newInstance() {
		return new ImagePickerFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// On NameNotFoundException the flag stays false, so the camera path skips the runtime
			// check and opens the camera directly.
			hasCameraPermission = AppUtils.hasPermission(getContext(), Manifest.permission.CAMERA);
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "PackageManager NameNotFound: " + e.getMessage());
		}
	}

	public void showImageSourceChooser(ImageSelectedListener callback) {
		// The listener is held only in this field and is not saved, so after recreation a result
		// is dropped unless this method is called again.
		this.callback = callback;

		new AlertDialog.Builder(getContext())
				.setTitle(R.string.choose_image_source)
				.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								requestStoragePermission();
							}
						}
				)
				.setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								requestCameraPermission();
							}
						}
				)
				.show();
	}

	public interface ImageSelectedListener {
		void onImageLoaded(Bitmap bitmap);
	}

	private void requestStoragePermission() {
		// Below Android M, or with the permission already granted, the gallery opens at once;
		// otherwise onRequestPermissionsResult continues with code 1002.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
		} else {
			openGallery();
		}
	}

	private void openGallery() {
		// From Documents
		Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getContentIntent.setType("image/*");

		// From Gallery
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");

		Intent chooserIntent = Intent.createChooser(getContentIntent, "Select Image");
		// The chooser offers the document picker first and the media gallery pick as an extra
		// option; either answers with a Uri in data, which onActivityResult reads.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

		startActivityForResult(chooserIntent, 102);
	}

	private void requestCameraPermission() {
		// A runtime permission is requested only when hasCameraPermission is true; when it is
		// false, the camera intent starts without a check.
		if (hasCameraPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
		} else {
			openCamera();
		}
	}

	private void openCamera() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into this fixed file in the app's pictures folder, which is exposed
		// through the package's FileProvider authority. doInBackground rebuilds the same path to
		// read it back, so the two file names must stay equal.
		File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CameraImageCareXS.jpg");
		Uri outputFileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, 101);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (requestCode == 101 || requestCode == 102) {
			// Called for both request codes before the result code is checked, so a cancelled pick
			// reaches this call too.
			MainApplication.getInstance().disableNotify();

			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			new AsyncTask<Void, Void, Bitmap>() {
				protected Bitmap doInBackground(Void... params) {
					final Uri imageUri;

					if (requestCode == 101) {
						File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CameraImageCareXS.jpg");
						imageUri = Uri.fromFile(file);
					} else {
						imageUri = data.getData();
					}

					return loadBitmap(imageUri);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// isAdded guards against the fragment having left its activity while decoding
					// ran; a null bitmap means loadBitmap failed and already logged the failure.
					if (isAdded() && bitmap != null && callback != null) {
						callback.onImageLoaded(bitmap);
					}
				}

			}.execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

		Log.d(LOG_TAG, "onRequestPermissionsResult: " + requestCode);
		if (permissions.length > 0 && permissions.length == grantResults.length) {
			for (int i = 0; i < permissions.length; i++) {
				Log.d(LOG_TAG, permissions[i] + " - permission " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
			}
		}

		if (requestCode == 1002) {
			// The gallery opens whatever the grant result is; if reading is then refused,
			// loadBitmap catches the IOException or SecurityException.
			openGallery();
		} else if (requestCode == 1001) {
			// Only a granted first result opens the camera; a denial or an empty result array
			// shows the camera toast instead.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				// show message
				MainApplication.getInstance().showToast(R.string.error_message_no_access_to_camera, true);
			}
		}
	}

	private Bitmap loadBitmap(Uri imageUri) {
		InputStream imageStream = null;
		try {
			imageStream = getContext().getContentResolver().openInputStream(imageUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size. The stream is then reopened because that decode
			// has consumed it, and the second pass decodes at the sample size BitmapUtils picks
			// for a square of getTargetSize().
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(imageStream, null, options);
			if (imageStream != null) {
				imageStream.close();
			}

			imageStream = getContext().getContentResolver().openInputStream(imageUri);
			int boxDp = getTargetSize();
			options.inSampleSize = BitmapUtils.calculateInSampleSize(options, boxDp, boxDp);
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
			int rotation = BitmapUtils.getExifRotation(imageUri);
			// The decoded pixels are rotated by the EXIF angle before cropping.
			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);

				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

			Log.d(LOG_TAG, "Bitmap byte count: " + bitmap.getByteCount() + " size: " + bitmap.getWidth() + " * " + bitmap.getHeight());

			// Returns the circular crop; every failure path falls through to the null at the end.
			return BitmapUtils.cropToCircle(bitmap);

		} catch (IOException | SecurityException e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.w(LOG_TAG, "Failed to access image: " + e.getMessage());
				// loadBitmap runs in the background, and a toast needs the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						MainApplication.getInstance().showToast(R.string.error_message_no_access_to_external_storage, false);
					}
				});
			} else {
				Log.e(LOG_TAG, "Failed to get image: " + e.getMessage());
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to get image: " + e.getMessage());
			e.printStackTrace();

		} finally {
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed to close image stream: " + e.getMessage());
				}
			}
		}

		return null;
	}

	/**
	 * Smallest width 360 gives 300; 600 gives 400; when getActivity() is null the result is 400.
	 */
	private int getTargetSize() {
		return (getActivity() != null && AppUtils.getSmallestWidthDp(getActivity()) < 500) ? 300 : 400;
	}
}
