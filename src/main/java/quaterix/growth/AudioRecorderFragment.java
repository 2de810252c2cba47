/*
 * Hold-to-record audio screen: onStart builds a MediaRecorder for the file and format given to
 * setArguments, pressing the recorder area starts it, and releasing delivers the clip's length to
 * a RecordingCallback. While a recorder exists, a runnable posted every 200 ms refreshes the timer
 * and a volume level image. Stopping, cancelling and recorder errors each notify any listener and
 * pop the back stack. Cancelling also deletes the output file.
 */
package quaterix.growth;

import android.app.Fragment;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import quaterix.growth.succulent.R;

import java.io.File;
import java.io.IOException;

public class AudioRecorderFragment extends Fragment
        implements MediaRecorder.OnErrorListener {

    private ViewGroup recorderViewGroup;

    private ImageView volumeIndicator;

    private TextView timerText;

    private TextView titleText;

    /**
     * Null before onStart and after a stop, a cancel, an error or the release in onStop. The
     * updateMeter loop checks it to know when to end.
     */
    private MediaRecorder recorder;

    private RecordingCallback listener;

    private String outputFile;

    private int outputFormat = MediaRecorder.OutputFormat.MPEG_4;

    /**
     * Zero until a successful start, so cancelRecording reads zero as never started.
     */
    private long startTime;

    private long elapsedTime;

    /**
     * Package-visible so RecordTouchListener can choose between stop and cancel, and between pause
     * and resume.
     */
    boolean recording;

    private Handler handler = new Handler();

    private Runnable amplitudeUpdater = new MeterUpdateRunnable(this);

    protected void updateMeter() {
        if (recorder != null) {
            elapsedTime = System.currentTimeMillis() - startTime;
            // For example, 75,400 ms gives 75 s, shown as 1:15.
            int seconds = (int) elapsedTime / 1000;
            timerText.setText(seconds / 60 + ":" + String.format("%02d", seconds % 60));

            // getMaxAmplitude gives the peak since its last call, up to 32767, which is scaled to
            // 0-7. For example, 16384 gives 3.5, which truncates to level 3, and the min keeps the
            // level at most 6.
            int amplitude = (int) (recorder.getMaxAmplitude() / 32768D * 7D);
            volumeIndicator.setImageLevel(Math.min(amplitude, 6));
            // Re-posts itself every 200 ms, and the loop ends only when recorder is null.
            handler.postDelayed(amplitudeUpdater, 200);
        }
    }

    public void setListener(RecordingCallback callback) {
        listener = callback;
    }

    protected void startRecording() {
        if (!recording) {
            try {
                // prepare must come before start. If either throws, the recorder area is disabled
                // and the title shows the permission text.
                recorder.prepare();
                recorder.start();
                startTime = System.currentTimeMillis();
                recording = true;
                titleText.setText(R.string.audio_recorder_title_finish);
                this.updateMeter();
            } catch (IllegalStateException | IOException e) {
                recorderViewGroup.setEnabled(false);
                titleText.setText(R.string.audio_recorder_permission);
            }
        }
    }

    protected void stopRecording() {
        if (recording) {
            elapsedTime = System.currentTimeMillis() - startTime;
            recording = false;
            recorder.stop();
            recorder.release();
            recorder = null;
            if (listener != null) {
                listener.onStopped(true, elapsedTime);
            }
            this.getActivity().getFragmentManager().popBackStack();
        }
    }

    /**
     * Pause and resume change only the flag and the title text.
     */
    protected void pauseRecording() {
        if (recording) {
            recording = false;
            titleText.setText(R.string.audio_recorder_title_pause);
        }
    }

    protected void resumeRecording() {
        if (!recording) {
            recording = true;
            titleText.setText(R.string.audio_recorder_title_finish);
        }
    }

    protected void cancelRecording() {
        // With no recorder, for example after a failed setup or an earlier release, only a
        // zero-length cancel is reported.
        if (recorder == null) {
            if (listener != null) {
                listener.onCancelled(0);
            }
        } else {
            recording = false;
            // MediaRecorder.stop is only valid after a successful start and throws
            // IllegalStateException otherwise, so the startTime check guards it.
            if (startTime > 0) {
                elapsedTime = System.currentTimeMillis() - startTime;
                recorder.stop();
            }
            recorder.release();
            recorder = null;
            // Deletes the partial output, which stopRecording keeps.
            new File(outputFile).delete();
            if (listener != null) {
                listener.onCancelled(elapsedTime);
            }
        }

        this.getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_recorder, container, false);

        recorderViewGroup = (ViewGroup) view.findViewById(R.id.recorder_view_group);

        volumeIndicator = (ImageView) view.findViewById(R.id.volume_indicator);

        timerText = (TextView) view.findViewById(R.id.timer_text);
        timerText.setText("0:00");

        titleText = (TextView) view.findViewById(R.id.title_text);

        view.setOnClickListener(new CancelRecordingClickListener(this));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callback means no outcome is reported after detaching.
        listener = null;
    }

    @Override
    public void onError(MediaRecorder recorder, int type, int errorCode) {
        if (this.recorder != null) {
            recording = false;
            this.recorder.reset();
            this.recorder.release();
            this.recorder = null;
            if (listener != null) {
                // Reports failure with the elapsed time from the last timer refresh, because
                // elapsedTime isn't recomputed here.
                listener.onStopped(false, elapsedTime);
            }

            this.getActivity().getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        File file = new File(outputFile);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Clears timing so an earlier session can't make cancelRecording call stop on this new,
        // unstarted recorder.
        startTime = elapsedTime = 0;
        try {
            this.recorder = new MediaRecorder();
            // The setters must run in this order: source, format, encoder, then file.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(this.outputFormat);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.recorder.setOutputFile(this.outputFile);
            this.recorder.setOnErrorListener(this);
        } catch (Exception e) {
            titleText.setText(R.string.audio_recorder_permission);
            return;
        }

        titleText.setText(R.string.audio_recorder_title_start);
        recorderViewGroup.setOnTouchListener(new RecordTouchListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen mid-recording stops it and delivers the clip, rather than discarding
        // it. Before recording or while paused, the recorder is released instead; onStart makes a
        // new one.
        if (recording) {
            stopRecording();
        } else if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        // onStart reads outputFile, so this must run before onStart. outputFile is null when the
        // argument is absent.
        outputFormat = arguments.getInt("outputFormat", MediaRecorder.OutputFormat.MPEG_4);
        outputFile = arguments.getString("outputFile");
    }
}
