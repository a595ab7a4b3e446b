/*
 * Restores diary data from a backup file that the user picks. getPathFromUri turns the picker's
 * result into a filesystem path, which is shown in a read-only field. The Restore button checks
 * that a path is present, and that a password is present when the checkbox asks for one, before it
 * starts RestoreTask. That task shows a blocking progress dialog and runs
 * BackupManager.restoreBackup off the UI thread with the path, password and flag read at the
 * click.
 */
package rabbitfoot.audiodiary.free;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import rabbitfoot.audiodiary.free.backup.BackupManager;

public class Restore
		extends AppCompatActivity
{
	BackupManager     backupManager;
	Button            selectButton, restoreButton;
	CheckBox          passwordCheckBox;
	EditText          passwordField;
	EditText          backupFileField;
	boolean           usePassword      = false;
	String            password;
	String backupPath, selectedFilePath;
	/**
	 * For content URIs, reads the _data column of the first row; for file URIs, returns the path
	 * part. Any other scheme, an empty result or any exception, including one from a null cursor,
	 * gives null.
	 */
	public static String getPathFromUri(final Context context, final Uri uri)
	{
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor   cursor     = null;
			try {
				cursor = context.getContentResolver()
					.query(uri, projection, null,
								   null,
								   null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			}
			catch (Exception ignored) {
			}
			finally {
				if (cursor != null)
					cursor.close();
			}
		}
		// File
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}
	private void openFilePicker()
	{
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("*/*");
		intent.addCategory("android.intent.category.OPENABLE");
		try {
			// Request code 0 here is the one onActivityResult checks for.
			startActivityForResult(Intent.createChooser(intent,
														"Select a File to Upload"),
								   0);
		}
		catch (ActivityNotFoundException ex) {
			Toast.makeText(this,
						   "Please install a File Manager.",
						   Toast.LENGTH_SHORT).show();
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Results for other request codes, or a cancelled pick, leave the selected path unchanged.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Get the Uri of the selected file
				Uri uri = data.getData();
				try {
					// A null path reaches setText as null, which a TextView shows as empty text,
					// so a later Restore press asks for a file.
					selectedFilePath = getPathFromUri(this, uri);
					backupFileField.setText(selectedFilePath);
				}
				catch (Exception ignored) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore);

		selectButton = findViewById(R.id.button8);
		restoreButton = findViewById(R.id.button9);
		backupFileField = findViewById(R.id.editText11);
		passwordCheckBox = findViewById(R.id.checkBox2);
		passwordField = findViewById(R.id.editText10);

		// The path field can't be typed into, so it holds only what the picker set.
		backupFileField.setEnabled(false);

		backupManager = new BackupManager(this.getApplicationContext(),MainActivity.repository);

		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				openFilePicker();
			}
		});

		restoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				backupPath = backupFileField.getText()
						.toString();

				if (backupPath.isEmpty()) {
					// show an alert, "Please select backup file.."
					Toast.makeText(getApplicationContext(),
								   "Please select backup file..",
								   Toast.LENGTH_LONG)
							.show();
					return;
				}

				// The password is read even when it is unused. Only a checked box makes an empty
				// password an error, and usePassword tells restoreBackup whether to apply it.
				password = passwordField.getText()
						.toString();
				// check if the password flag is set.
				if (password.isEmpty() && usePassword) {
					// show an alert
					Toast.makeText(getApplicationContext(),
								   "Please enter password",
								   Toast.LENGTH_LONG).show();
					return;
				}

				new RestoreTask().execute();
			}
		});

		passwordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked)
			{
				// usePassword starts false and follows the box; the password field is enabled only
				// while the box is checked.
				usePassword = isChecked;
				passwordField.setEnabled(usePassword);

			}
		});

	}

	class RestoreTask
			extends AsyncTask<Void, Void, Void>
	{

		ProgressDialog progressDialog;

		// Before running code in separate thread
		@Override
		protected void onPreExecute()
		{

			// The dialog can't be cancelled, so it stays until onPostExecute dismisses it after
			// restoreBackup returns.
			progressDialog = new ProgressDialog(Restore.this);
			progressDialog.setTitle("Restore");
			progressDialog.setMessage("Restoring from file..");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		// Running in background thread
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Runs on a worker thread; backupPath, password and usePassword were set on the UI
			// thread before execute().
			backupManager.restoreBackup(backupPath, password, usePassword);
			return null;
		}

		// Updating progress bar dialog
		protected void onProgressUpdate(Void... progress)
		{

			// Shows the static BackupManager.status text as it stands when progress is published.
			progressDialog.setMessage(BackupManager.status);
			super.onProgressUpdate(progress);
		}

		// After completing background task
		@Override
		protected void onPostExecute(Void result)
		{
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

	}

}
