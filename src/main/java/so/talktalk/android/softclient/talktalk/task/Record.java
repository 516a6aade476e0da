/*
 * Records microphone audio to a time-named AMR file on the calling thread and counts elapsed time
 * with a daemon timer. start notifies the listener and then begins recording. stopRecord stops the
 * timer, releases the recorder and hands the file and elapsed count to the listener. The recorder
 * is created with the object and set to null on a normal stop.
 */
package so.talktalk.android.softclient.talktalk.task;

import android.media.MediaRecorder;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import so.talktalk.android.softclient.talktalk.config.ConfigManager;

public class Record {

	public File file;
	private MyTimerTask task;
	private Timer timer;

	public MediaRecorder mediaRecorder = new MediaRecorder();
	//时间计数
	int seconds = 0;
	private String RECORD_ERROR = "ERROR";
	private String RECORD_OK = "OK";
	private String TAG = "RecordTask";
	//录音接口监听器
	public RecordListener recordListener;

	// 用于返回录音的时间和路径
	public Record(RecordListener recordListener) {
		this.recordListener = recordListener;
	}


	public void start() {
		onPreRecord();
		startRecord();
	}

	public void onPreRecord() {
		recordListener.onPreRecord();
	}


	//开始录音
	public String startRecord() {
		Log.d(TAG, "开始录制声音任务！");
		timer = new Timer(true);
		task = new MyTimerTask();
		DateFormat dateFormat = new DateFormat();

		// The .amr suffix matches the AMR_NB encoder set below.
		file = new File(ConfigManager.AUDIO_PATH +
				"Record" + dateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA)) + ".amr");
		// MediaRecorder needs these setters in this order (source, format, encoder, output file)
		// before prepare.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(file.getAbsolutePath());

		try {
			Log.d(TAG, "开始创建录制文件！");
			file.createNewFile();
			mediaRecorder.prepare();
		} catch (IllegalStateException | IOException e) {
			// A null file tells the caller no recording exists; the timer was created but never
			// scheduled.
			file = null;
			return RECORD_ERROR;
		}

		Log.d(TAG, "开始录制！" + file.getName());
		mediaRecorder.start();
		// The first tick comes one second after start, then one every second.
		timer.schedule(task, 1000, 1000);
		return RECORD_OK;
	}

	//结束录音
	public void stopRecord() {

		Log.d(TAG, "停止录制！");
		try{

			//停止录音
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				timer.cancel();
				mediaRecorder.release();
				mediaRecorder = null;
				//调用录音接口返回录音文件和录制时间值
				recordListener.onAfterRecord(file, seconds);
			}
		}catch (Exception e){
			//出现异常时仍释放资源并回调
			mediaRecorder.release();
			timer.cancel();
			recordListener.onAfterRecord(file, seconds);
		}

	}

	//计时器开启
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			seconds += 1000;
			Log.d(TAG, "计时中..." + seconds);
			// At the 60th tick the listener is asked to stop, on the timer thread; counting goes
			// on until stopRecord cancels the timer.
			if (seconds == 60000) {
				recordListener.onStopRecord();
			}
		}
	}
}
