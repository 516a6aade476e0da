/*
 * Records in an AsyncTask: onPreExecute notifies the listener, doInBackground sets up and starts
 * the recorder on a worker thread, and stopRecord may be called from any thread at any time. Both
 * doInBackground and stopRecord lock the task. A stop therefore either waits for setup to finish,
 * or runs first and nulls the recorder so that setup is skipped. Time is counted in one-second
 * ticks.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import so.talktalk.android.softclient.talktalk.config.ConfigManager;

public class RecordTask extends AsyncTask<String, Integer, String> {

	/**
	 * Only stopRecord sets this to null, and null marks that recording is over.
	 */
	private MediaRecorder mediaRecorder = new MediaRecorder();
	private File file;
	private MyTimerTask task;
	private Timer timer;
	//录音时间
	int seconds = 0;
	private String RECORD_ERROR = "ERROR";
	private String RECORD_OK = "OK";
	private String TAG = "RecordTask";
	//录音接口监听器
	RecordListener recordListener;
	// 用于返回录音的时间和路径
	public RecordTask(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	public void setIsRecording(boolean is) {
	}

	@Override
	protected void onPreExecute() {
		recordListener.onPreRecord();
		super.onPreExecute();
	}

	//开始录制声音

	@Override
	protected synchronized String doInBackground(String... params) {
		// stopRecord已先执行并释放了录音对象时，不再开始录音
		if (mediaRecorder == null) {
			return RECORD_ERROR;
		}
		timer = new Timer(true);
		task = new MyTimerTask();
		DateFormat dateFormat = new DateFormat();
		file = new File(ConfigManager.AUDIO_PATH +
				"Record" + dateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA)) + ".amr");
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(file.getAbsolutePath());

		try {
			file.createNewFile();
			mediaRecorder.prepare();
		} catch (IllegalStateException | IOException e) {
			// After a failed setup the recorder stays non-null, so a later stopRecord still
			// releases it and reports a null file.
			file = null;
			return RECORD_ERROR;
		}

		mediaRecorder.start();
		// The first tick comes one second after start, then one every second.
		timer.schedule(task, 1000, 1000);
		return RECORD_OK;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
	//结束录制声音
	 public synchronized void stopRecord()
     {
		//停止录音
         if (mediaRecorder != null)
         {
             try {
                 mediaRecorder.stop();
             } catch (RuntimeException e) {
                 // 刚开始录音或录音未能开始时stop会抛出异常，仍释放录音资源
             }
             // 录音任务尚未执行时还没有计时器
             if (timer != null) {
                 timer.cancel();
             }
             //释放录音资源
             mediaRecorder.release();
             // Setting the recorder to null makes repeated stopRecord calls do nothing, so
             // onAfterRecord fires at most once.
             mediaRecorder = null;
             //调用接口	
             recordListener.onAfterRecord(file, seconds);
         }
     }

     class MyTimerTask extends TimerTask{

         @Override
         public void run() {
             seconds+=1000;
			 Log.d(TAG, "计时中..." + seconds);
             // At the 60th tick (60000 ms) the listener is asked to stop, on the timer thread;
             // stopRecord must still be called to end recording.
             if (seconds == 60000){
				 recordListener.onStopRecord();
             }
         }
     }
}
