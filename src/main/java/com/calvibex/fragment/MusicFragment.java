/*
 * Shows the music list held on a connected Bluetooth device, syncs that list on request, and
 * tracks the device's playback state. A pull-to-refresh calls sendData. The BLE service's sync
 * listener then posts count, file, finish and error messages to m_handler, which handles them on
 * the handler's thread. Each synced path goes through parserDirectory into the application's
 * shared m_folderItems and m_songNameMap. The adapter shows the deduplicated children of one
 * folder, and createNavWidget builds breadcrumb buttons for that folder. Two timers run alongside:
 * a ten-second transfer timeout that restarts with every received file, and a one-second
 * play-state poll that starts after a sync. setPlayState hands play-state bytes back to the same
 * handler.
 */
package com.calvibex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvibex.adapter.MusicAdapter;
import com.calvibex.application.CalvibexApplication;
import com.calvibex.ble.BluetoothLeService;
import com.calvibex.light.PlayerActivity;
import com.calvibex.light.R;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.FileItem;
import com.calvibex.untils.Helper;
import com.calvibex.untils.SendHelper;
import com.calvibex.untils.ToastUtil3;
import com.calvibex.view.PullToRefreshListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MainActivity passes a Context to the constructor, which this annotation allows; the framework
 * re-creates the fragment with the no-argument one, and onAttach sets the context.
 */
@SuppressLint("ValidFragment")
public class MusicFragment extends Fragment {
	static final int MENU_DEMO = 3;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_SET_MODE = 2;

	/**
	 * Set by the Context constructor or by onAttach, whichever runs; used for dialogs, inflating,
	 * starting PlayerActivity and sending broadcasts.
	 */
	private Context m_context = null;
	private Button m_modelButton = null;
	private Button m_volumeButton = null;
	private ImageView m_emptyBackground = null;

	private LinearLayout m_headLayout = null;
	private TextView m_emptyTextView = null;
	private PullToRefreshListView mPullRefreshListView;
	private LinkedList<String> mListItems;
	private MusicAdapter m_musicAdapter = null;
	private PopupWindow m_volumePopupWindow = null;

	private Button m_rootButton = null;

	/***** 检测播放状态定时器 *****/
	private Timer m_checkPlayStateTimer = null;

	/**
	 * One-shot transfer timeout. Only one is pending at a time, because startFileTransferTimer
	 * cancels the previous one first.
	 */
	private Timer m_fileTimer = null;

	/**
	 * Built in initView. Every listener callback and timer task posts here, and handleMessage
	 * dispatches on msg.arg1 rather than msg.what.
	 */
	private Handler m_handler = null;
	// 检测是否有返回歌曲数据
	private boolean m_isCountData = false;
	/**
	 * Total song count from the last SYNC_COUNT. It is the denominator of the progress percentage
	 * and the gate checked by startCheckPlayStateTimer.
	 */
	private int m_count = 0;
	/**
	 * Number of files received in the current sync. It is incremented before each parse, so songs
	 * get 1-based indexes.
	 */
	private int m_index = 0;

	/**
	 * Message codes; they travel in Message.arg1.
	 */
	private final int SYNC_FILE = 100;
	private final int SYNC_COUNT = 101;
	private final int SYNC_FINISH = 102;
	private final int PLAY_STATE = 103;
	private final int ERROR = 104;
	private final int TIMEOUT = 105;

	private String[] testData = { "b/测试.mp3", "a/测试.mp3", "a/b/test.mpe",
			"2.mp3", "a/b/a/test/a/test.mpe" };

	/**** 歌曲导航 ****/
	private List<View> m_viewList = new ArrayList<View>();
	private HorizontalScrollView m_headScrollview = null;

	/**
	 * Last values decoded from a PLAY_STATE message. Index and state stay -1 until the first
	 * message with at least five bytes arrives.
	 */
	private int m_playIndex = -1;
	private int m_playState = -1;
	private int m_volume = 0;
	private int m_playModel = 0;

	/**
	 * Holds the folder map, the song-name map and the BLE service shared across screens, so a list
	 * synced earlier survives re-creation of this fragment.
	 */
	private CalvibexApplication m_calvibexApplication = null;

	/******* 首次加载列表标识符 *******/
	private boolean m_firstLoad = true;

	public MusicFragment() {
	}

	/**
	 * This constructor is used only when the caller passes a context; the no-argument one relies
	 * on onAttach.
	 */
	public MusicFragment(Context context) {
		m_context = context;
		m_calvibexApplication = (CalvibexApplication) m_context
				.getApplicationContext();
	}

	// Also when the framework re-creates the fragment (no-argument constructor), the context is
	// the activity it is attached to now.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		m_context = activity;
		m_calvibexApplication = (CalvibexApplication) m_context
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initView must run before the listener is registered, because the callbacks post to
		// m_handler, which initView creates.
		View view = inflater.inflate(R.layout.music_fragment, container, false);
		initView(view);
		/*** 注册同步歌曲列表回调函数 **/
		m_calvibexApplication.m_blueService
				.setSyncMusicListListener(new BluetoothLeService.SyncMusicListListener() {

					@Override
					public void syncFinish() {
						// Each callback only packs its arguments into a Message. All list and view
						// changes then happen inside handleMessage, on the thread the handler was
						// created on.
						Message msg = new Message();
						msg.arg1 = SYNC_FINISH;
						m_handler.sendMessage(msg);
					}

					@Override
					public void syncFile(String file) {
						Message msg = new Message();
						msg.arg1 = SYNC_FILE;
						Bundle bundle = new Bundle();
						bundle.putString("file", file);
						msg.setData(bundle);
						m_handler.sendMessage(msg);

					}

					@Override
					public void syncCount(int count) {
						Message msg = new Message();
						msg.arg1 = SYNC_COUNT;
						Bundle bundle = new Bundle();
						bundle.putInt("count", count);
						msg.setData(bundle);
						m_handler.sendMessage(msg);
					}

					@Override
					public void playState(byte[] data) {

					}

					@Override
					public void syncError(int error) {
						// The error code itself is dropped; handleMessage sees only ERROR.
						Message msg = new Message();
						msg.arg1 = ERROR;
						m_handler.sendMessage(msg);
					}
				});
		return view;
	}

	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// The adapter starts empty. The end of initView fills it from the shared root folder if a
		// list already exists.
		m_musicAdapter = new MusicAdapter(m_context);
		mPullRefreshListView.setAdapter(m_musicAdapter);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// An empty list starts a sync at once. A non-empty list first asks for
						// confirmation, because a sync clears the existing folder and song maps.
						if (m_musicAdapter.getCount() == 0) {
							// Resets the progress counters and the shared data, then stops the
							// play-state poll for the length of the transfer. SYNC_FINISH or ERROR
							// starts the poll again.
							m_count = 0;
							m_index = 0;
							m_calvibexApplication.m_folderItems.clear();
							m_calvibexApplication.m_songNameMap.clear();
							m_calvibexApplication.m_blueService
									.clearSyncMusicData();
							stopCheckPlayStateTimer();
							String path = Helper.getSdcardPath();
							File file = new File(path);
							file.delete();
							// Sends the list request, shows the mask through a broadcast, and arms
							// the ten-second timeout that TIMEOUT handles if nothing arrives.
							sendData();
							sendBroadcast("com.calvibex.showmask");
							startFileTransferTimer();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									m_context);
							builder.setMessage(MusicFragment.this.getResources()
									.getString(R.string.sync_title));
							builder.setTitle(MusicFragment.this.getResources()
									.getString(R.string.waring));
							builder.setCancelable(false);
							builder.setPositiveButton(MusicFragment.this
									.getResources().getString(R.string.sure),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 清除数据
											m_count = 0;
											// Same reset as the empty-list case, plus removal of
											// the breadcrumb buttons, which only exist once a list
											// has been shown.
											m_index = 0;
											m_calvibexApplication.m_folderItems
													.clear();
											m_calvibexApplication.m_songNameMap
													.clear();
											m_calvibexApplication.m_blueService
													.clearSyncMusicData();
											m_headLayout.removeAllViews();
											stopCheckPlayStateTimer();
											String path = Helper
													.getSdcardPath();
											File file = new File(path);
											file.delete();
											sendData();
											// 显示遮罩层
											sendBroadcast("com.calvibex.showmask");
											dialog.dismiss();
											startFileTransferTimer();
										}
									});
							builder.setNegativeButton(MusicFragment.this
									.getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Cancel only ends the refresh indicator; the current
											// list and timers stay untouched.
											mPullRefreshListView
													.onRefreshComplete();

										}
									});
							builder.create().show();
						}
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is indexed at position - 1, so list position 1 maps to the adapter's
				// first item.
				FileItem fileItem = m_musicAdapter.getFileItem(position - 1);
				// For a folder, the map key is parent + name + "/". For example, parent "/a/" and
				// name "b" give "/a/b/", the same key parserDirectory writes for that folder's
				// children.
				if (fileItem.isDirectory()) {
					m_musicAdapter.addList(removeDuplicate(m_calvibexApplication.m_folderItems
							.get(fileItem.getParent() + fileItem.getValue()
									+ "/")));
					m_musicAdapter.notifyDataSetChanged();
					/**** 创建导航控件 ****/
					createNavWidget(fileItem.getParent() + fileItem.getValue()
							+ "/");
				} else {
					/**** 停止检测播放状态 ****/
					stopCheckPlayStateTimer();
					BtLog.logOutPut("position " + (m_playIndex - 1) + "  "
							+ fileItem.getIndex());
					/**** 进入播放界面 *****/
					/**** 从界面开始播放不需要发送这一条命令 ****/
					if (m_playIndex != fileItem.getIndex()) {
						SendHelper.sendPlay((short) fileItem.getIndex(),
								m_calvibexApplication);
					}
					Intent intent = new Intent();
					intent.setClass(m_context, PlayerActivity.class);
					intent.putExtra("index", m_playIndex);
					intent.putExtra("model", m_playModel);
					intent.putExtra("state", m_playState);
					intent.putExtra("lastIndex", fileItem.getIndex());
					m_context.startActivity(intent);
				}
			}
		});

		m_volumeButton = (Button) view.findViewById(R.id.music_volume_button);
		m_modelButton = (Button) view.findViewById(R.id.music_model_button);

		// The mode and volume buttons only send broadcast actions; the receivers of those
		// broadcasts show the matching views.
		m_modelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.calvibex.showmodelview");
				m_context.sendBroadcast(intent);
			}
		});

		m_volumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.calvibex.showvolumeview");
				m_context.sendBroadcast(intent);
			}
		});

		m_handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// On first load, a count other than 0 or 0xFFFF offers the sync dialog, and the
				// flag is then cleared either way. Later counts start the transfer with
				// sendFileRequestStart and arm the timeout.
				if (msg.arg1 == SYNC_COUNT) {
					Bundle data = msg.getData();
					m_count = data.getInt("count");
					if (m_firstLoad) {
						if (m_count > 0 && m_count != 0xFFFF) {
							showRequestListDialog();
						}
						// Inside this branch m_firstLoad is true, so this line sets it to false.
						m_firstLoad = m_firstLoad ? false : true;
					} else {
						// 开始同步数据
						byte[] bufferData = new byte[] { 0x01, 0 };
						SendHelper.sendFileRequestStart(SendHelper.MUSIC_CMD, bufferData,
								m_calvibexApplication);
						startFileTransferTimer();
					}
				} else if (msg.arg1 == SYNC_FILE) {
					Bundle data = msg.getData();
					String file = data.getString("file");
					// 当前文件歌曲索引
					m_index = m_index + 1;
					if (!file.isEmpty() && file.length() > 0) {
						parserDirectory("/" + file);
					}

					// After every file the adapter is reset to the deduplicated children of the
					// root folder "/".
					m_musicAdapter.addList(removeDuplicate(m_calvibexApplication.m_folderItems
							.get("/")));
					m_musicAdapter.notifyDataSetChanged();
					// The "00" pattern pads to two digits. For example, m_index 3 and m_count 12
					// give 25.0, shown as "25%"; 1 of 20 gives 5.0, shown as "05%"; the last file
					// gives "100%".
					DecimalFormat df = new DecimalFormat("00");
					mPullRefreshListView.setTipsTextviewText(df
							.format((m_index / (float) m_count) * 100)
							+ "%");
					m_emptyBackground.setVisibility(View.INVISIBLE);
					/********************* 每次成功获取文件后重新启动定时器 ****************/
					startFileTransferTimer();
				} else if (msg.arg1 == SYNC_FINISH) {
					// A completed sync shows the root button and breadcrumb bar, starts polling
					// play state, hides the mask and cancels the pending timeout.
					m_musicAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					m_rootButton.setVisibility(View.VISIBLE);
					m_headLayout.setVisibility(View.VISIBLE);
					m_emptyTextView.setVisibility(View.INVISIBLE);
					m_emptyBackground.setVisibility(View.INVISIBLE);
					startCheckPlayStateTimer();
					/*** 隐藏遮罩层 *****/
					sendBroadcast("com.calvibex.hidemask");
					stopFileTransferTimer();
				} else if (msg.arg1 == PLAY_STATE) {
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("state");
					// Byte layout: bytes 0-1 are the song index (decoded by
					// SendHelper.bytesToInt), byte 2 the state, byte 3 the mode and byte 4 the
					// volume. A shorter array leaves every field unchanged, but the mode button is
					// still redrawn from the old m_playModel.
					if (data.length >= 5) {
						byte[] indexData = new byte[] { data[0], data[1] };
						int index = SendHelper.bytesToInt(indexData);
						// The adapter is redrawn only when the playing index changes, not on every
						// one-second poll.
						if (index != m_playIndex) {
							m_musicAdapter.setPlayIndex(index);
							m_musicAdapter.notifyDataSetChanged();
						}
						m_playIndex = SendHelper.bytesToInt(indexData);
						m_playState = data[2];
						m_playModel = data[3];
						m_volume = data[4];
					}
					// Modes 0, 1 and 2 pick the sequence, random and repeat-one backgrounds; any
					// other value leaves the button as it is.
					if (m_playModel == 0) {
						m_modelButton
								.setBackgroundResource(R.drawable.music_model_sequence_button);

					} else if (m_playModel == 1) {
						m_modelButton
								.setBackgroundResource(R.drawable.music_model_random_button);

					} else if (m_playModel == 2) {
						m_modelButton
								.setBackgroundResource(R.drawable.music_model_repetone_button);

					}
				} else if (msg.arg1 == ERROR) {
					// An error during the first-load probe only clears the flag, without any
					// message. Later errors end the sync the way SYNC_FINISH does, but leave the
					// breadcrumb bar hidden.
					if (m_firstLoad) {
						m_firstLoad = m_firstLoad ? false : true;
					} else {
						ToastUtil3.showToast(m_calvibexApplication,
								R.string.no_media);
						mPullRefreshListView.onRefreshComplete();
						// 开启播放状态定时器
						startCheckPlayStateTimer();
						// 隐藏遮罩层
						sendBroadcast("com.calvibex.hidemask");
						stopFileTransferTimer();
					}
				} else if (msg.arg1 == TIMEOUT) {
					/****** 10秒超时 **********/
					Toast.makeText(m_calvibexApplication, R.string.sync_error,
							Toast.LENGTH_LONG).show();
					// A timeout ends the refresh and hides the mask but does not restart the
					// play-state poll.
					mPullRefreshListView.onRefreshComplete();
					sendBroadcast("com.calvibex.hidemask");
					stopFileTransferTimer();

				}
			}
		};

		m_rootButton = (Button) view.findViewById(R.id.root_button);
		m_rootButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the root folder and drops every breadcrumb button along with its
				// entry in m_viewList.
				m_musicAdapter.addList(removeDuplicate(m_calvibexApplication.m_folderItems
						.get("/")));
				m_musicAdapter.notifyDataSetChanged();
				m_headLayout.removeAllViews();
				m_viewList.clear();
			}
		});
		m_rootButton.setVisibility(View.INVISIBLE);
		m_emptyBackground = (ImageView) view.findViewById(R.id.background_view);
		m_headLayout = (LinearLayout) view.findViewById(R.id.head_layout);
		m_headLayout.setVisibility(View.INVISIBLE);
		m_emptyTextView = (TextView) view.findViewById(R.id.empty_text_view);
		m_headScrollview = (HorizontalScrollView) view.findViewById(R.id.head_view);
		/*** 主要用于需要优先显示数据的窗口 ***/
		m_musicAdapter.addList(removeDuplicate(m_calvibexApplication.m_folderItems
				.get("/")));
		m_musicAdapter.notifyDataSetChanged();

		// m_count becomes the number of folder keys, not the number of songs. That is enough to
		// pass the m_count > 0 check in startCheckPlayStateTimer.
		if (m_musicAdapter.getCount() > 0) {
			m_count = m_calvibexApplication.m_folderItems.size();
			startCheckPlayStateTimer();
		}
	}

	/**
	 * Shown only for the first-load count. Confirming calls clickRefresh on the list; cancel does
	 * nothing, and m_firstLoad is already false at that point.
	 */
	private void showRequestListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(getResources().getString(
				R.string.sync_music_list_title));
		builder.setMessage(getResources().getString(
				R.string.sync_music_list_context));
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPullRefreshListView.clickRefresh();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		BtLog.logOutPut("onResume");

		// While no SYNC_COUNT or ERROR has arrived, each resume pauses the poll and resends the
		// request. The reply then decides whether to offer the sync dialog.
		if (m_firstLoad) {
			/** 暂时停止播放状态定时器 **/
			stopCheckPlayStateTimer();
			sendData();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		BtLog.logOutPut("onPause");
	}

	public int getPlayModel() {
		return m_playModel;
	}

	/**
	 * Builds a three-byte command: byte 0 is 0x08 and byte 1 the mode. A mode outside 0-2 is
	 * stored but sent as 0, and the button keeps its old background.
	 */
	public void setPlayModel(int model) {
		m_playModel = model;
		byte[] modelData = new byte[3];
		modelData[0] = 0x08;
		modelData[1] = 0;
		modelData[2] = 0;
		if (m_playModel == 0) {
			m_modelButton.setBackgroundResource(R.drawable.music_model_sequence_button);
			modelData[1] = 0;
		} else if (m_playModel == 1) {
			m_modelButton.setBackgroundResource(R.drawable.music_model_random_button);
			modelData[1] = 1;
		} else if (m_playModel == 2) {
			m_modelButton.setBackgroundResource(R.drawable.music_model_repetone_button);
			modelData[1] = 2;
		}
		/**** 发送模式命令 ****/
		SendHelper.sendPlayModel(modelData, m_calvibexApplication);
	}

	/**
	 * 发送数据请求
	 */
	private void sendData() {
		// Used both by the first-load probe in onResume and by every refresh. In the
		// non-first-load case, the SYNC_COUNT handler follows up with sendFileRequestStart.
		byte[] bufferData = new byte[] { 0x00, 0x00, 0x0A };
		SendHelper.sendFileRequest(SendHelper.MUSIC_CMD, bufferData,
				m_calvibexApplication);
	}

	/**
	 * Keeps the first item for each getValue name and preserves order; null input returns null.
	 * This is needed because parserDirectory adds a folder entry for every song under it:
	 * "/a/x.mp3" and "/a/y.mp3" both add "a" to "/", and only one "a" is shown.
	 */
	private List<FileItem> removeDuplicate(List<FileItem> list) {
		if (list != null) {
			List<FileItem> uniqueItems = new ArrayList<FileItem>();
			// The map works as a set here; keys and values are the same name.
			HashMap<String, String> seenNames = new HashMap<String, String>();
			for (int i = 0; i < list.size(); i++) {
				FileItem item = list.get(i);
				if (!seenNames.containsKey(item.getValue())) {
					seenNames.put(item.getValue(), item.getValue());
					uniqueItems.add(item);
				}
			}
			return uniqueItems;
		} else {
			return null;
		}

	}

	/**
	 * Builds the folder tree in m_folderItems from one synced path. Keys are folder paths ending in
	 * "/", values are child FileItem lists. Example: "/a/b/c.mp3" splits into ["", "a", "b",
	 * "c.mp3"] (length 4). "/" gets folder "a", "/a/" gets folder "b", and "/a/b/" gets file
	 * "c.mp3" with index m_index. "/2.mp3" (length 2) is a file directly under "/".
	 */
	private void parserDirectory(String path) {
		String[] parts = path.split("/");
		if (m_calvibexApplication.m_folderItems.containsKey("/")) {
			// Two parts means a file directly in the root: it gets index m_index and an entry in
			// m_songNameMap. With more parts, parts[1] is a top-level folder, stored with index 0
			// and no song entry.
			if (parts.length == 2) {
				/**** 当前列表是根目录字串长度等于2则一定是根目录下的文件 *******/
				if (m_calvibexApplication.m_folderItems.containsKey("/")) {
					List<FileItem> list = m_calvibexApplication.m_folderItems
							.get("/");
					FileItem item = new FileItem("/", parts[1], false, m_index,
							path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
					m_calvibexApplication.m_songNameMap.put(m_index, path);
				} else {
					List<FileItem> list = new ArrayList<FileItem>();
					FileItem item = new FileItem("/", parts[1], false, m_index,
							path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
					m_calvibexApplication.m_songNameMap.put(m_index, path);
				}
			} else {
				if (m_calvibexApplication.m_folderItems.containsKey("/")) {
					List<FileItem> list = m_calvibexApplication.m_folderItems
							.get("/");
					FileItem item = new FileItem("/", parts[1], true, 0, path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
				} else {
					List<FileItem> list = new ArrayList<FileItem>();
					FileItem item = new FileItem("/", parts[1], true, 0, path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
				}
			}
		} else {
			if (parts.length == 2) {
				/**** 当前列表是根目录字串长度等于2则一定是根目录下的文件 *******/
				if (m_calvibexApplication.m_folderItems.containsKey("/")) {
					List<FileItem> list = m_calvibexApplication.m_folderItems
							.get("/");
					FileItem item = new FileItem("/", parts[1], false, m_index,
							path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
					m_calvibexApplication.m_songNameMap.put(m_index, path);
				} else {
					List<FileItem> list = new ArrayList<FileItem>();
					FileItem item = new FileItem("/", parts[1], false, m_index,
							path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
					m_calvibexApplication.m_songNameMap.put(m_index, path);
				}
			} else {
				if (m_calvibexApplication.m_folderItems.containsKey("/")) {
					List<FileItem> list = m_calvibexApplication.m_folderItems
							.get("/");
					FileItem item = new FileItem("/", parts[1], true, 0, path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
				} else {
					List<FileItem> list = new ArrayList<FileItem>();
					FileItem item = new FileItem("/", parts[1], true, 0, path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put("/", list);
				}
			}
		}

		/** 控制循环次数 保证字串长度必须大于2 **/
		for (int i = 1; i < parts.length - 1; i++) {
			// For level i, the inner k-loop runs once, so level is parts[i+1], and parent joins
			// parts[0..i] with "/". For "/a/b/c.mp3", i=1 gives parent "/a/" and level "b"; i=2
			// gives "/a/b/" and "c.mp3".
			String level = new String();
			String parent = new String();
			for (int k = i + 1; k < i + 2; k++) {
				level += parts[k];
			}
			for (int j = 0; j < i + 1; j++) {
				parent += parts[j];
				parent += "/";
			}
			if (m_calvibexApplication.m_folderItems.containsKey(parent)) {
				List<FileItem> list = m_calvibexApplication.m_folderItems
						.get(parent);
				// An entry is a song when its name equals the last path part. Only songs get the
				// current m_index and an entry in m_songNameMap.
				if (level.equals(parts[parts.length - 1])) {
					FileItem item = new FileItem(parent, level, false, m_index,
							path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put(parent, list);
					m_calvibexApplication.m_songNameMap.put(m_index, path);
				} else {
					FileItem item = new FileItem(parent, level, true, 0, path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put(parent, list);
				}
			} else {
				// The first child seen under a folder creates that folder's list.
				List<FileItem> list = new ArrayList<FileItem>();
				if (level.equals(parts[parts.length - 1])) {
					FileItem item = new FileItem(parent, level, false, m_index,
							path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put(parent, list);
					m_calvibexApplication.m_songNameMap.put(m_index, path);
				} else {
					FileItem item = new FileItem(parent, level, true, 0, path);
					list.add(item);
					m_calvibexApplication.m_folderItems.put(parent, list);
				}
			}

		}
	}

	/**
	 * Old buttons and m_viewList are cleared first, so each tag matches its position in
	 * m_viewList. For "/a/b/", the split gives ["", "a", "b"]; the empty part is skipped, and
	 * buttons "a" and "b" get tags 0 and 1.
	 */
	private void createNavWidget(String path) {
		m_headLayout.removeAllViews();
		m_viewList.clear();
		String[] parts = path.split("/");
		BtLog.logOutPut("path = " + path + "  length = " + parts.length);
		int tag = 0;
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].isEmpty() && parts[i].length() > 0) {
				LayoutInflater inflater = (LayoutInflater) m_context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View fileView = inflater.inflate(R.layout.file_item_layout,
						null);
				Button button = (Button) fileView.findViewById(R.id.button);
				button.setText(parts[i]);
				// The tag is the button's position among the created buttons, not its index in
				// parts. It is used to rebuild the path from m_viewList.
				button.setTag(new Integer(tag));
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				fileView.setLayoutParams(param);
				m_headLayout.addView(fileView);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BtLog.logOutPut("tag = " + (Integer) v.getTag());
						int clickedTag = (Integer) v.getTag();
						String path = new String();
						// Joins the names of buttons 0 to clickedTag. Example: tag 1 gives "/a/b",
						// and "/" is appended to form the map key.
						for (int i = 0; i <= clickedTag; i++) {
							path += "/";
							View fileView = m_viewList.get(i);
							Button button = (Button) fileView
									.findViewById(R.id.button);
							path += button.getText();
						}
						// The rebuilt path plus "/" is the folder-map key, so the list shows that
						// folder's children. createNavWidget then drops the deeper buttons.
						m_musicAdapter
								.addList(removeDuplicate(m_calvibexApplication.m_folderItems
										.get(path + "/")));
						m_musicAdapter.notifyDataSetChanged();
						createNavWidget(path + "/");
					}
				});

				tag = tag + 1;
				m_viewList.add(fileView);
			}
			// Posting defers the scroll until after layout, so the bar ends at its rightmost
			// button, the deepest folder.
			m_headScrollview.post(new Runnable() {
				@Override
				public void run() {
					m_headScrollview
							.fullScroll(View.FOCUS_RIGHT);
				}
			});
		}
	}

	/**
	 * The timer is set to null so that start can tell no poll is running and create a fresh Timer;
	 * a cancelled Timer cannot be scheduled again.
	 */
	public void stopCheckPlayStateTimer() {
		if (m_checkPlayStateTimer != null) {
			m_checkPlayStateTimer.cancel();
			m_checkPlayStateTimer = null;
		}
	}

	/**
	 * Nothing starts while m_count is 0. Otherwise any running poll is replaced by one that sends
	 * a state check at once and then every 1000 ms on the Timer's own thread.
	 */
	public void startCheckPlayStateTimer() {
		if (m_count > 0) {
			stopCheckPlayStateTimer();
			m_checkPlayStateTimer = new Timer();
			m_checkPlayStateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					SendHelper.sendCheckPlayState(m_calvibexApplication);
				}
			}, 0, 1000);
		}
	}

	public int getVolume() {
		return m_volume;
	}

	/**
	 * Parsing and view updates happen in handleMessage. m_handler must already exist, so this
	 * works only after onCreateView has run.
	 */
	public void setPlayState(byte[] data) {
		Message msg = new Message();
		msg.arg1 = PLAY_STATE;
		Bundle bundle = new Bundle();
		bundle.putByteArray("state", data);
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}

	private void sendBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		m_context.sendBroadcast(intent);
	}

	/**
	 * 获取歌曲列表异步操作
	 * 
	 */
	class GetDataTask extends AsyncTask<String, String, String> {

		/**
		 * Only waits two seconds off the UI thread; the result is always null.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Each testData entry takes the next m_index and is parsed like a synced file, so
			// "a/b/test.mpe" becomes "/a/b/test.mpe". SYNC_FINISH then completes the screen the
			// same way a real sync does.
			for (int i = 0; i < testData.length; i++) {
				m_index = m_index + 1;
				parserDirectory("/" + testData[i]);

			}
			m_musicAdapter.addList(removeDuplicate(m_calvibexApplication.m_folderItems
					.get("/")));
			m_musicAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			Message msg = new Message();
			msg.arg1 = SYNC_FINISH;
			m_handler.sendMessage(msg);
		}
	}

	/** 开启timer定时器 接受命令超时 10秒超时 **/
	private void startFileTransferTimer() {
		// Any pending timeout is cancelled first. The new one fires once, after 10,000 ms, and
		// posts TIMEOUT.
		if (m_fileTimer != null) {
			m_fileTimer.cancel();
			m_fileTimer = null;
		}
		m_fileTimer = new Timer();
		m_fileTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = TIMEOUT;
				m_handler.sendMessage(msg);
			}
		}, 1000 * 10);
	}

	/**
	 * Called when a sync ends through SYNC_FINISH, ERROR or TIMEOUT, so that no stale timeout
	 * fires later.
	 */
	private void stopFileTransferTimer() {
		if (m_fileTimer != null) {
			m_fileTimer.cancel();
			m_fileTimer = null;
		}
	}

}
