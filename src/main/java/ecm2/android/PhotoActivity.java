/*
 * Shows a picture passed as a uri extra, scaled to fit the image view, and uploads it with the
 * typed notes when the send menu item is tapped. Loading waits for the first pre-draw so the view
 * has a size, then decodes on an io thread and sets the bitmap on the main thread. Sending decodes
 * the image again through the same Single, encodes it as Base64 JPEG and calls the shared API
 * service. Both subscriptions go into disposeBag.
 */
package ecm2.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ecm2.android.API.ECM2APIService;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.kobjects.base64.Base64;

public class PhotoActivity extends AppCompatActivity {

	Toolbar mToolbar;
	CompositeDisposable disposeBag = new CompositeDisposable();
	ImageView image;
	EditText notes;
	String deptID;
	String messageId;
	Uri uri;
	LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);
		mToolbar = findViewById(R.id.toolbar);
		mToolbar.setTitle("PHOTO");
		try {
			// Reaches the toolbar's private title view by reflection to widen its letter spacing;
			// if the field is missing, the empty catch leaves the default spacing.
			Field mTitleField = mToolbar.getClass().getDeclaredField("mTitleTextView");
			mTitleField.setAccessible(true);
			TextView mTitleTextView = (TextView) mTitleField.get(mToolbar);
			mTitleTextView.setLetterSpacing(0.25f);
		} catch (Exception e) {
		}
		setSupportActionBar(mToolbar);

		image = findViewById(R.id.image);
		ll = findViewById(R.id.ll);
		deptID = getIntent().getStringExtra("deptID");
		// A missing messageId becomes "0". A missing "deptID" extra leaves deptID null, so
		// Integer.parseInt throws at send time and the error Toast is shown.
		messageId = String.valueOf(getIntent().getIntExtra("messageId", 0));
		notes = findViewById(R.id.message);

		Utilities utils = new Utilities(this);
		
		// Shows the raw int extra, 0 when absent; toc is a time in milliseconds, also 0 when
		// absent.
		String incidentText = "Incident #: " + getIntent().getIntExtra("messageId", 0);
		String dateText = "Date: " + utils.getDateStringFromMilliseconds(getIntent().getLongExtra("toc", 0));
		
		((TextView)findViewById(R.id.text1)).setText(incidentText);
		((TextView)findViewById(R.id.text2)).setText(dateText);

		createListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.send) {
			executeSendImage();
		}

		return super.onOptionsItemSelected(item);
	}

	private void createListener() {
		image.getViewTreeObserver()
				.addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// Removing itself first means the image loads once, on the first
								// frame, when the view already has its laid-out width and height.
								image.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								Bundle uriBundle = getIntent().getExtras();
								// A missing extras bundle or uri string throws here.
								uri = Uri.parse(uriBundle.getString("uri"));
								executeImageResize();
								return true;
							}
						});
	}

	private void executeImageResize() {
		disposeBag.add(readImageSingle().subscribeOn(Schedulers.io())
												 .observeOn(AndroidSchedulers.mainThread())
												 .subscribe(this::handleImage, this::handleImageFailure));
	}

	private Single<Bitmap> readImageSingle() {
		return Single.create(emitter -> {
			try {
				int targetSize = Math.max(image.getWidth(), image.getHeight());

				BitmapFactory.Options bounds = new BitmapFactory.Options();
				// This pass reads only the image's dimensions, so no pixel memory is allocated
				// before the sample size is known.
				bounds.inJustDecodeBounds = true;
				InputStream input = openUri();
				BitmapFactory.decodeStream(input, null, bounds);
				input.close();

				// power-of-two sample size so the decoded image fits the view
				int sample = 1;
				if (bounds.outHeight > targetSize || bounds.outWidth > targetSize)
					sample = (int) Math.pow(2d, (int) Math.ceil(Math.log(targetSize / (double) Math.max(bounds.outHeight, bounds.outWidth)) / Math.log(0.5d)));

				BitmapFactory.Options resize = new BitmapFactory.Options();
				resize.inSampleSize = sample;
				// The first stream was consumed and closed, so a fresh one is opened for the real
				// decode.
				input = openUri();
				Bitmap bitmap = BitmapFactory.decodeStream(input, null, resize);
				input.close();

				emitter.onSuccess(bitmap);
			} catch (Exception e) {
				emitter.onError(e);
			}
		});
	}

	private void handleImage(Bitmap bitmap) {
		if (bitmap != null && image != null)
			image.setImageBitmap(bitmap);
	}

	private void handleImageFailure(Throwable e) {
		Toast.makeText(this, "Error Loading Picture", Toast.LENGTH_SHORT)
			 .show();
	}

	private InputStream openUri() throws FileNotFoundException {
		final InputStream input;
		// Any uri string containing content: is opened through the ContentResolver; anything else
		// is used as a file path.
		if (uri.toString().contains("content:"))
			input = getContentResolver().openInputStream(uri);
		else
			input = new FileInputStream(uri.toString());
		return input;
	}

	private void executeSendImage() {
		// Results are observed on the main thread so the Toasts run there; each tap on send starts
		// a separate upload.
		disposeBag.add(sendImageCompletable().observeOn(AndroidSchedulers.mainThread())
											 .subscribe(this::handleImageSendSuccess, this::handleImageSendFailure));
	}

	private void handleImageSendSuccess() {
		Toast.makeText(this, "Picture Successfully Sent", Toast.LENGTH_SHORT)
			 .show();
	}

	private void handleImageSendFailure(Throwable e) {
		Toast.makeText(this, "Error Sending Picture", Toast.LENGTH_SHORT)
			 .show();
	}

	private Completable sendImageCompletable() {
		// Runs readImageSingle again, so the uploaded picture is the view-sized decode, not the
		// full original, and the encoding below runs on the io thread.
		return readImageSingle().subscribeOn(Schedulers.io())
				.flatMapCompletable((bitmap) -> {
					long time = System.currentTimeMillis();
					String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(time));
					String timeString = new SimpleDateFormat("hh:mm:ss aa", Locale.US).format(new Date(time));

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					byte[] imageBytes = out.toByteArray();
					// The bitmap recycled here comes from this second decode, not the one shown in
					// the image view.
					bitmap.recycle();
					String encodedImage = Base64.encode(imageBytes);

					// The name is deptID_messageId_MM/dd/yyyy_hh:mm:ss AM/PM.jpg. The slashes,
					// colons and space are kept as they are.
					String filename = String.format("%s_%s_%s_%s.jpg", deptID, messageId, date, timeString);

					// Long.parseLong on messageId always succeeds because it came from an int; a
					// failure in Integer.parseInt or in the service call ends the Completable with
					// an error and the failure Toast.
					return ECM2APIService.getShared().sendImage(encodedImage, filename, notes.getText().toString(), Long.parseLong(messageId), Integer.parseInt(deptID));
				});
	}
}
