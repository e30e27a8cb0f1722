package com.zalmemex.airptt.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.util.PacketUtil;
import com.zalmemex.tblock.android.util.Logger;

import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The talks of one PTT history folder (rows of PTTDBHelper.selectPttList). Each row has a play
 * button that plays, pauses and resumes its recording through PlayButtonListener; the popup's
 * play-all marks the row it plays with setPlayUri. Message 0 on the end handler ends a row.
 */
public class PttCursorAdapter extends CursorAdapter implements Handler.Callback {
	final Context context;
	final Handler uiHandler;
	final Handler endHandler = new Handler(Looper.getMainLooper(), this);
	final DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	String playUrl = "";
	ImageView playingButton;
	ViewHolder viewHolder;
	Handler playHandler;
	AudioTrack audioTrack;
	int totalMilsec = 0;
	boolean playAll = false;
	String playAllUrl = "";

	static class ViewHolder {
		ImageView playButton, timeColor;
		TextView playTime, name, time, date;
	}

	public PttCursorAdapter(Context context, Cursor cursor, Handler uiHandler) {
		super(context, cursor, 0);
		this.context = context;
		this.uiHandler = uiHandler;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_ptt_view, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.playButton = (ImageView)view.findViewById(R.id.img_play);
		holder.timeColor = (ImageView)view.findViewById(R.id.img_time_color);
		holder.playTime = (TextView)view.findViewById(R.id.text_play_time);
		holder.name = (TextView)view.findViewById(R.id.text_locked_name);
		holder.time = (TextView)view.findViewById(R.id.text_locked_time);
		holder.date = (TextView)view.findViewById(R.id.text_locked_date);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		viewHolder = (ViewHolder)view.getTag();
		// Column 7 is the recording, as for the popup's play-all.
		String filePath = cursor.getString(7);
		String playTime = cursor.getString(cursor.getColumnIndexOrThrow("playTime"));
		boolean unread = cursor.getInt(cursor.getColumnIndexOrThrow("isRead")) == 0;

		viewHolder.playTime.setText(playTime);
		viewHolder.name.setText(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
		viewHolder.time.setText(cursor.getString(cursor.getColumnIndexOrThrow("time")));
		viewHolder.date.setText(cursor.getString(cursor.getColumnIndexOrThrow("folder")));
		// The time mark is shown on talks not heard yet.
		viewHolder.timeColor.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

		boolean playing = (playAll && filePath.equals(playAllUrl))
				|| (filePath.equals(playUrl) && audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		viewHolder.playButton.setImageResource(playing ? R.drawable.bt_play_stop : R.drawable.bt_play_normal);
		viewHolder.playButton.setOnClickListener(new PlayButtonListener(this, unread ? 2 : 1, filePath, endHandler, playTime));
	}

	/**
	 * Marks play-all's current row (playing true) or clears the mark.
	 */
	public void setPlayUri(boolean playing, String path) {
		playAll = playing;
		playAllUrl = path;
	}

	/**
	 * Loads a recording (44-byte WAV header, 16-bit mono) into a new track and plays it. Returns 1
	 * when it plays, 0 otherwise.
	 */
	int playFile(String path) {
		try
		{
			FileInputStream ins = new FileInputStream(path);
			byte[] data = new byte[ins.available()];
			int length = ins.read(data, 0, data.length);
			ins.close();
			if (length <= 44)
				return 0;
			int sampleRate = PacketUtil.byteToInt(data[27], data[26], data[25], data[24]);
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, length - 44, AudioTrack.MODE_STATIC);
			audioTrack.write(data, 44, length - 44);
			audioTrack.play();
			return 1;
		}
		catch (Exception e)
		{
			Logger.error(wtConst.TAGS, "playFile " + path, e);
			return 0;
		}
	}

	/**
	 * 0 marks the talk in filePath read, the only state the rows set.
	 */
	void updateReadState(int state, String filePath) {
		if (state != 0)
			return;
		PTTDBHelper dbHelper = PTTDBHelper.getInstance(context, 7);
		dbHelper.updateReadPtt(dbHelper.getWritableDatabase(), filePath);
		getCursor().requery();
	}

	/**
	 * Stops and releases the row's track and forgets the row.
	 */
	public void stopPlaying() {
		if (playHandler != null)
			playHandler.removeMessages(0);
		if (audioTrack != null)
		{
			if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
			{
				audioTrack.stop();
				audioTrack.flush();
			}
			audioTrack.release();
			audioTrack = null;
		}
		playUrl = "";
	}

	/** Message 0: the row's recording has ended. */
	@Override
	public boolean handleMessage(Message msg) {
		stopPlaying();
		notifyDataSetChanged();
		return true;
	}
}
