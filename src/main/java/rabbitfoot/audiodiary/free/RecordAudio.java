package rabbitfoot.audiodiary.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import crypto.CryptoException;
import crypto.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import rabbitfoot.audiodiary.free.backup.AppStorage;
import rabbitfoot.audiodiary.free.backup.AppUtils;

/**
 * Records one clip to a fixed temp file, then on save moves it under a generated name into the
 * audio directory, inserts a diary row and returns the entry to the caller.
 */
public class RecordAudio
		extends AppCompatActivity
{
    /**
     * Every recording writes this same file, so starting a new recording overwrites any clip that
     * was not saved.
     */
    private static final String tempFileName = "current_rec.amr";

    /**
     * Static and assigned in onCreate; it always points at the temp file inside the audio
     * directory.
     */
    private static String filePath;
    private EditText notesField;
    private Spinner  dateSpinner, emotionSpinner;
    private TextView timerText;
    Button recordButton, saveButton;

    private DiaryDatabase database;

    private FrameLayout    adContainer;
    private AdView         adView;
    private InterstitialAd interstitialAd;

    // displayed quality mode
    // 0 : low quality
    // 1 : high quality
    int qualityIndex = 0;

    private RadioButton[] qualityButtons = new RadioButton[2];

    /**
     * The record button, the save prompt and the back-key prompts all depend on these two flags.
     * isStopped is flipped by the caller after setRecording, not inside it.
     */
    boolean isStopped = true; // recordButton stopped
    boolean isSaved   = true; // audio clip is saved
    boolean isSaving  = false; // a SaveRecordingTask is running

    long elapsedSeconds = 0;

    /**
     * 15 * 60 * 1000 = 900000 ms, the recorder's own cap. Keep it equal to maxSeconds so the
     * recorder and the timer agree.
     */
    private int maxDurationMs = 15 * 60 * 1000;

    /**
     * 900 seconds; timerTask stops the recording when elapsedSeconds reaches this value.
     */
    private int maxSeconds = 15 * 60;

    /**
     * 86400000 ms. It is a long so that numDaysBack * msPerDay in createEntry is computed in long
     * arithmetic.
     */
    private long msPerDay = 24 * 60 * 60 * 1000;
    /**
     * Created during activity construction on the UI thread, so timerTask runs there and may
     * update views.
     */
    private Handler handler = new Handler();

    /**
     * Non-null only between startRecorder and stopRecorder, or until onDestroy releases it.
     */
    private MediaRecorder recorder = null;

    // output formats and encoders per quality index
    private int[] outputFormats = {MediaRecorder.OutputFormat.AMR_NB,
                                   MediaRecorder.OutputFormat.MPEG_4},
                  audioEncoders = {MediaRecorder.AudioEncoder.AMR_NB,
                                   MediaRecorder.AudioEncoder.AMR_WB};
    // bit rates
    private int[] bitRates    = {8000, 24000},
    // sampling rates
                  sampleRates = {8000, 21000};

    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus status)
            {}
        });
        // The request configuration is applied before any ad request is built below.
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTestDeviceIds(Arrays.asList(new String[]{
                                        "D90127EE81D61F1D6C3337CC2A89962B",
                                        "9E71D59E0720CDDACFC97FDCC76C8CA9"
                                }));
        MobileAds.setRequestConfiguration(builder.build());
        // Looks up a view, so initAds must run after setContentView.
        this.adContainer = findViewById(R.id.ad_view_container);
        this.adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptie_ad));
        adContainer.addView(adView);
        resetAdRequest();
        // Loaded now so it may be ready when a save completes; it is shown only if loaded by then.
        this.interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_ad));
        interstitialAd.loadAd(new AdRequest.Builder()
                .build());
    }

    private void resetAdRequest() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest request = adRequest.build();
        // The size is set before loadAd, which needs it.
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(request);
    }

    /**
     * Takes the current isStopped value: true starts a recording, false stops it. The first timer
     * tick is posted 1 s after start. Returns false when the recording could not start.
     */
    private boolean setRecording(boolean stopped) {
        if (stopped) {
            elapsedSeconds = 0;
            if (!startRecorder())
                return false;
            // The caller sets isStopped to false right after this call, so the tick at 1 s sees a
            // running recording. A tick still pending from a recording stopped within the last
            // second is dropped first, so only one tick chain runs.
            handler.removeCallbacks(timerTask);
            handler.postDelayed(timerTask, 1000);

        } else {
            stopRecorder();
        }
        return true;
    }

    /* Timer task
     * Update the elapsed secs if recording is in progress.
     * Stop recording after maximum duration.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Once isStopped is true the task does not repost, which ends the tick chain.
            if (!isStopped) {
                elapsedSeconds++;
                timerText.setText(AppUtils.formatDuration(elapsedSeconds));
                // Reposted before the limit check. After the stop at the limit, the next run sees
                // isStopped and ends.
                handler.postDelayed(this, 1000);
                // At 900 ticks this does what a Stop press does: it stops the recorder, flips
                // isStopped, relabels the button and re-enables the controls.
                if (elapsedSeconds >= maxSeconds) {
                    setRecording(false);
                    isStopped = !isStopped;
                    recordButton.setText("Record");
                    setQualityControlsEnabled(true);
                }
            }
        }
    };

    /**
     * Called after createEntry has already read timerText as the stored duration.
     */
    private void resetTimerText() { timerText.setText("00 : 00"); }

    /**
     * true means not recording. Quality only takes effect when the next recording starts.
     */
    private void setQualityControlsEnabled(boolean enabled) {
        // enable/disable the quality radio buttons and show/hide the save button
        if (enabled) {
            saveButton.setVisibility(Button.VISIBLE);
            qualityButtons[0].setEnabled(true);
            qualityButtons[1].setEnabled(true);
        } else {
            saveButton.setVisibility(Button.INVISIBLE);
            qualityButtons[0].setEnabled(false);
            qualityButtons[1].setEnabled(false);
        }
    }

    /* Start recording using appropriate quality parameters.
     * Set audio source first. Then assign output format, file, encoder, bit rate,
     * sampling rate, and max duration of the recording.
     * Finally prepare() and call start(). Returns false, with the recorder released, when prepare()
     * fails.
     */
    private boolean startRecorder() {

        // Set before anything else, so Back and Record keep prompting until SaveRecordingTask
        // completes.
        isSaved = false;
        // new MediaRecorder object
        recorder = new MediaRecorder();

        // set audio source
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        /* Fall back to fixed settings if a quality setting is rejected */

        // set output format
        try {
            // Each setter falls back to a fixed value if the device rejects the quality-specific
            // one. Index 0 is AMR_NB at 8000 bps / 8000 Hz; index 1 is MPEG_4 with AMR_WB at 24000
            // bps / 21000 Hz.
            recorder.setOutputFormat(outputFormats[qualityIndex]);
        } catch (Exception e) {
            // use the default format
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        }

        // set output file
        recorder.setOutputFile(filePath);

        // set audio encoder
        try {
            // The encoder must follow setOutputFormat and precede prepare(); the AMR_NB fallback
            // matches the AMR_NB fallback format.
            recorder.setAudioEncoder(audioEncoders[qualityIndex]);
        } catch (Exception e) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }

        // set audio bit rate
        try {
            recorder.setAudioEncodingBitRate(bitRates[qualityIndex]);
        } catch (Exception e) {
            // The fallback bit rate is 4000 bps. The sampling-rate fallback below reuses the
            // low-quality 8000 Hz.
            recorder.setAudioEncodingBitRate(4000);
        }

        // set audio sampling rate
        try {
            recorder.setAudioSamplingRate(sampleRates[qualityIndex]);
        } catch (Exception e) {
            recorder.setAudioSamplingRate(sampleRates[0]);
        }

        // The recorder stops itself at 900000 ms; the timer separately stops the session at 900 s.
        recorder.setMaxDuration(maxDurationMs);

        // Prepare the recording session
        try {
            // prepare() must come after every setter and before start().
            recorder.prepare();
        } catch (IOException e) {
            Log
                    .e("AudioRecordTest", "prepare() failed");
            e.printStackTrace();
            recorder.release();
            recorder = null;
            // nothing was recorded, so no clip is left unsaved
            isSaved = true;
            return false;
        }
        // Let's record!
        recorder.start();
        return true;
    }

    /**
     * Requires an active session. release() frees the recorder, and null tells onDestroy that
     * nothing is open. stop() throws when no audio was captured yet; the file then holds no clip,
     * so it is deleted and nothing is left unsaved.
     */
    private void stopRecorder() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            new File(filePath).delete();
            isSaved = true;
        }
        recorder.release();
        recorder = null;
    }

    /**
     * Mode 2 shows the unsaved-clip question; any other mode shows a blank message. Yes saves and
     * closes the activity. No keeps nothing, because the caller has already marked the clip saved.
     */
    protected void showSavePrompt(int mode) {
        String prompt = " ";
        if (mode == 2)
            prompt = "Last recorded audio clip is not saved. " +
                    "Do you want to save? ";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(prompt)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        new SaveRecordingTask().execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        // Not cancelable, so the user must answer Yes or No.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Mode 1 means recording is in progress; mode 2 means the clip is unsaved. Yes finishes the
     * activity, and onDestroy releases any open recorder.
     */
    protected void showExitPrompt(int mode)
    {
        String prompt = " ";

        if (mode == 1) {
            prompt = "Audio recording is in progress and it is not saved yet. " +
                    "Do you want to go back? ";
        } else if (mode == 2) {
            prompt = "Audio clip is not saved. " +
                    "Do you want to go back? ";
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(prompt)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Moves the temp clip and inserts the database row off the UI thread, then returns the entry
     * and closes the activity.
     */
    class SaveRecordingTask
            extends AsyncTask<Integer, String, DiaryEntry>
    {
        // Before running code in separate thread
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            isSaving = true;
        }

        // Running in background thread
        @Override
        protected DiaryEntry doInBackground(Integer... args)
        {
            // call a func to compress and move current recording to the audio files directory,
            // generate a file name using date and time
            String fileName = AppUtils.createAudioFileName();
            // No entry is made for a clip that could not be stored.
            if (!saveRecordingFile(fileName))
                return null;

            // create a db entry object with necessary fields
            return createEntry(fileName);
        }

        protected void onProgressUpdate(String... progress)
        {
            super.onProgressUpdate(progress);
        }

        // After completing background task
        @Override
        protected void onPostExecute(DiaryEntry newEntry)
        {
            super.onPostExecute(newEntry);
            isSaving = false;
            if (newEntry == null) {
                Toast.makeText(getApplicationContext(), "Not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
            isSaved = true;
            resetTimerText();
            // The caller reads the new entry from the "result" extra.
            Intent intent = new Intent();
            intent.putExtra("result", newEntry);
            setResult(RESULT_OK, intent);
            // Shown only if already loaded; the activity finishes immediately either way.
            if (RecordAudio.this.interstitialAd != null && interstitialAd.isLoaded())
                interstitialAd.show();
            RecordAudio.this.finish();
        }
    }

    /**
     * Creates the audio directory with a .nomedia marker if it is missing. It then passes the
     * password, the temp file and the destination to CryptoUtils.encrypt. Returns false when that
     * fails.
     */
    public boolean saveRecordingFile(String fileName)
    {
        File dir = AppStorage.getAppFilesDir(this);
        if (!dir.exists())
        {
            // mkdir creates only the last level; onCreate normally creates the directory first
            // with mkdirs.
            dir.mkdir();

            File noMedia = new File(dir.getAbsolutePath() + "/.nomedia");
            try
            {
                noMedia.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        String newFilePath = dir.getAbsolutePath() + "/" + fileName;
        File newFile = new File(newFilePath);

        File f = new File(filePath);

        String passWord = AppUtils.getPassphrase();
        try
        {

            CryptoUtils.encrypt(passWord, f, newFile);
            // Runs only when the call above did not throw, so on CryptoException the temp clip
            // stays in place.
            f.delete();
        } catch (CryptoException e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds the entry from the current screen state and inserts it. The date spinner position
     * counts days back: position 2 gives now - 2 * 86400000 ms.
     */
    public DiaryEntry createEntry(String fileName)
    {

        String fileNameWithPath =
                AppStorage.getAppFilesDir(this).getAbsolutePath() + "/" + fileName;
        int emotionNum = emotionSpinner.getSelectedItemPosition();
        int numDaysBack = dateSpinner.getSelectedItemPosition();
        DateInfo dateInfo = AppUtils
                .createDateInfo(System.currentTimeMillis() - numDaysBack * msPerDay);

        // The key 0 is a placeholder; saveEntry replaces it with the inserted row id, or -1 if the
        // insert fails.
        DiaryEntry newEntry = new DiaryEntry(0, dateInfo.getTitle(),
                                             fileNameWithPath,
                                             dateInfo.getDateInt(),
                                             dateInfo.getDateString(),
                                             notesField.getText()
                                                     .toString(),
                                             emotionNum,
                                             timerText.getText()
                                                     .toString());

        database.saveEntry(newEntry);

        return newEntry;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initAds and the findViewById calls below.
        setContentView(R.layout.activity_record_audio);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        this.initAds();
        qualityButtons[0] = findViewById(R.id.low_radioButton);
        qualityButtons[1] = findViewById(R.id.high_radioButton);

        // initialize Quality radio buttons from the shared preferences
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Must be 0 or 1 because it indexes qualityButtons directly; onRadioButtonClicked only
        // writes those values.
        qualityIndex = prefs.getInt("QLTY_INDEX", 0);
        qualityButtons[qualityIndex].setChecked(true);

        // get a reference to the database
        database = new DiaryDatabase(this);

        // set references to the UI elements
        timerText = findViewById(R.id.textView4);
        notesField = findViewById(R.id.editText);
        dateSpinner = findViewById(R.id.spinner);
        // populate the date spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                                                                             R.array.date_array,
                                                                             android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(adapter);

        emotionSpinner = findViewById(R.id.spinner2);
        Integer[] imageIDs = {
                R.drawable.one,
                R.drawable.two,
                R.drawable.three,
                R.drawable.four,
                R.drawable.five,
                R.drawable.six,
                R.drawable.seven,
                R.drawable.eight,
                R.drawable.nine,
                R.drawable.ten,
                R.drawable.leven,
                R.drawable.twelve,
                R.drawable.thirteen,
                R.drawable.fourteen,
                R.drawable.fifteen,
                R.drawable.sixteen,
                R.drawable.eighteen,
                R.drawable.ninteen,
                R.drawable.twenty,
                R.drawable.twentyone,
                R.drawable.twenttwo,
                R.drawable.twetythree
        };
        // The stored emotion is the spinner position, i.e. an index into this list. Reordering the
        // list changes the meaning of saved rows.
        SpinnerImageAdapter smileyAdapter = new SpinnerImageAdapter(this, imageIDs);
        emotionSpinner.setAdapter(smileyAdapter);

        // assign cancel button listener
        (findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Cancel finishes without the back-key prompts.
                finish();
            }
        });

        saveButton = findViewById(R.id.button4);
        // Hidden until a recording stops.
        saveButton.setVisibility(Button.INVISIBLE);
        // assign the save button listener
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // persist the temp audio clip
                // insert database entry and exit the recorder activity

                if (!isSaved) {

                    // Only saves a clip that has not been saved yet, and not while a save runs.
                    if (!isSaving)
                        new SaveRecordingTask().execute();
                } else {
                    Toast.makeText(RecordAudio.this,
                                   "Audio Clip Already Saved",
                                   Toast.LENGTH_SHORT).show();
                }
            }
        });

        // create the directory if it doesn't exists
        File dir = AppStorage.getAppFilesDir(this);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
            // keep the clips out of the media scanner
            File noMedia = new File(dir.getAbsolutePath() + "/.nomedia");
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // file for temporary storing audio clip
        filePath = dir.getAbsolutePath() + "/" + tempFileName;

        // assign recordButton start/stop listener
        recordButton = findViewById(R.id.button2);
        // If a stopped clip is unsaved, the first press only prompts. Otherwise it toggles the
        // recording, passing the old isStopped and flipping it afterwards.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // check if there is an unsaved clip

                if (!isSaved && isStopped) {
                    showSavePrompt(2);
                    // Set at once because show() does not wait for an answer. The next press
                    // records over the temp file.
                    isSaved = true;
                } else {
                    // toggle the recording; nothing changes if it could not start
                    if (!setRecording(isStopped))
                        return;
                    // isStopped still holds the state before the toggle here, so true means a
                    // recording just started.
                    if (isStopped) {
                        recordButton.setText("Stop"); // set checked
                        setQualityControlsEnabled(false);
                    } else {
                        recordButton.setText("Record"); // set unchecked
                        setQualityControlsEnabled(true);
                    }
                    isStopped = !isStopped;
                }
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The tick chain ends here, so it can't stop a recorder released below.
        handler.removeCallbacks(timerTask);
        // Still set when the activity closes during a recording, via Back-Yes or Cancel.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back while recording or with an unsaved clip shows a prompt and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // back button was hit
            if (!isStopped) {
                showExitPrompt(1);
                return true;
            } else if (!isSaved) {
                showExitPrompt(2);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    // store the selected quality as preferences
    public void onRadioButtonClicked(View view)
    {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.low_radioButton:
                if (checked)
                    qualityIndex = 0;
                break;

            case R.id.high_radioButton:
                if (checked)
                    qualityIndex = 1;
                break;
        }

        // Written synchronously with commit and read back in onCreate. The next startRecorder uses
        // the new qualityIndex.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("QLTY_INDEX", qualityIndex);
        editor.commit();

    }

}
