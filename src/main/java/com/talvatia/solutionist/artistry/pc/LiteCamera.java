/*
 * Connects to a Wi-Fi camera and exchanges commands, preview frames and snapshots with it. A ping
 * thread polls the connected SSID once a second and opens or tears down the command socket as the
 * network changes. A reader thread on that socket turns each reply line into connection-state
 * changes, version and serial handling, or key-state events. Outgoing commands get an eight-digit
 * sequence prefix and go through a queue that releases one command at a time, when an ACK line
 * arrives or a 300 ms timer lapses. Preview runs a multipart JPEG read loop while the preview flag
 * is set, and a snapshot is fetched over HTTP, scaled to 640x480 and re-encoded as JPEG.
 */
package com.talvatia.solutionist.artistry.pc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.base.MultipartJpegInputStream;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Talks to the camera at the address the settings give (LitePreference.getDeviceHost): commands
 * and replies over a TCP line socket on port 5000, preview and snapshots over HTTP on port 8080,
 * and a ping thread that checks the Wi-Fi network once a second.
 */
public class LiteCamera extends ACamera {
    /**
     * Shared by every instance because it is static. nextQueryNumber raises it under the class
     * lock, and the reader thread overwrites it with the first field of each six-field reply, so
     * the next outgoing number continues from the camera's.
     */
    private static int mQueryNumber = 0;
	/**
	 * Holds the last seen value of one of the five key fields in a six-field reply, as do the four
	 * fields below it. They are static, so they outlive any one LiteCamera, and an event fires
	 * only when a new value differs from the stored one.
	 */
	private static int mCB = 0;
	private static int mAC = 0;
	private static int mMU = 0;
	private static int mMD = 0;
	private static int mMS = 0;
	/**
	 * Holds the SSID from an earlier ping pass. It is static and is not reset when the network
	 * drops, so rejoining the same SSID does not count as a change.
	 */
	private static String mPrevAPName = null;
    /**
     * The ping loop keeps running only while this field still refers to the running thread, so
     * setting it to null stops that loop after its current sleep.
     */
    private Thread mCameraPingThread = null;
    private Thread mSocketThread = null;
	private InputStream mSocketInput = null;
	private OutputStream mSocketOutput = null;
    private Context mContext = null;
    private Socket mSocket = null;
    private AsyncTask mSocketAsync = null;
    private Handler mHandler = new Handler();
    /**
     * Holds framed commands in FIFO order; it is also the lock that makes the check-and-send step
     * in checkQueries atomic.
     */
    private ArrayList<String> mQueryQue = new ArrayList<String>();
	/**
	 * True when the next queued command may go out. It is cleared on send and set again by an ACK
	 * line or the cover timer. It is volatile because the sender, reader and timer threads all
	 * write it.
	 */
	private volatile boolean mIsAckReceived = true;
	/**
	 * Set by turnLED and reused by turnOffLED, so switching off keeps the resolution of the last
	 * LED mode.
	 */
	private int mCurrentResolution = 0;
	/**
	 * Set by doMoisture before its second command, so the next change in the MS field goes to
	 * onIdle and not to onMoisture.
	 */
	private boolean mIsIdleMoisture = false;
	/**
	 * Holds the time of the last accepted takeShot; calls that come less than 1000 ms later are
	 * ignored.
	 */
	private long lastTakeShotTime = 0l;
	private boolean mIsPreview = false;
    byte[] mPreviewImage = null;
	/**
	 * Holds the most recent preview frame; takeShot falls back to it when the snapshot download or
	 * decode fails.
	 */
	private byte[] mLastPreview = null;
	private HashMap<String, String> mSendQueryMaps = new HashMap<String, String>();
	private BufferedReader mSocketReader = null;
	/**
	 * Holds the timer that forces mIsAckReceived back to true after 300 ms, so one lost ACK cannot
	 * block the queue for good.
	 */
	private Timer mAckRecievedCoverTimer = null;

    public LiteCamera(Context context) {
        this.mContext = context;
        // Starts the ping thread at once, so the socket connects as soon as a matching camera
        // network is joined.
        makeCameraPing();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    public void clear() {
        // Clearing the ping field makes the ping loop end at its next check, and that must happen
        // before the socket is closed and the state set to disconnected.
        clearPing();
        clearSocket();

        Log.v("SE_REQ", "set state, 3");
        setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
    }

    public void makeSocket() {
        // Closes any earlier socket first. Its reader thread then leaves its readLine loop when
        // the stream closes, so only one reader is meant to be active.
        clearSocket();
        try {
            mSocket = new Socket();
            // Uses the port from settings, which defaults to 5000, with a 100 ms connect timeout.
            // On failure mSocket stays null, and the ping loop retries each second while the state
            // stays connecting.
            mSocket.connect(new InetSocketAddress(LitePreference.getDeviceHost(mContext), LitePreference.getDevicePort(mContext, 5000)), 100);
            branchSocket(mSocket);
        } catch(Exception e) {
			Log.e("TEST", e.toString(), e);
            mSocket = null;
        }
    }

    public boolean isPingRunning() {
        return mCameraPingThread == null ? false : mCameraPingThread.isAlive();
    }

    /**
     * LiteHEADE 프리뷰 시작
     */
    public void startPreview() {
    	// Without a ping thread there is no socket, so the user is asked to restart pinging
    	// instead of streaming.
    	if(mCameraPingThread == null) {
    		Log.v("CONNN", "CONNECTED LiteCamera");
    		
    		AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(R.string.ReconnectMessage).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					makeCameraPing();
				}
			}).setNegativeButton(R.string.Cancel, null).create();
    		
    		AramDialog.getInstance().showDialog(dialog);
    	} else {
    		// The flag is set before the timer fires, so the loop in doIn runs. doIn then blocks
    		// this Timer's thread until stopPreview clears the flag, 500 ms after the call at the
    		// earliest.
    		mIsPreview = true;
    		
    		Timer timer = new Timer();
    		timer.schedule(new TimerTask() {
				@Override
				public void run() {
		            doIn(LitePreference.getDeviceUrl(mContext, 8080) + "/?action=stream");
				}
			}, 500l);
    	}
    }

    public void stopPreview() {
    	mIsPreview = false;
    }

	public boolean doGetVar(String query) {
		int number = nextQueryNumber();
		// For example, number 12 and query SERIAL give "00000012,GET_VAR:SERIAL".
		String qq = String.format("%08d", number) + ",GET_VAR:" + query;
		Log.v("AP", "send getvar, qq : " + qq);
        synchronized(mQueryQue) { mQueryQue.add(qq); }
        checkQueries();
		return true;
	}

	/**
	 * Is a static synchronized method, so it takes the same class lock as the overwrite in the
	 * reader thread, and no two callers get the same number.
	 */
	private static synchronized int nextQueryNumber() {
		mQueryNumber++;
		return mQueryNumber;
	}

    private void checkQueries() {
        // Each call starts a new thread that sends at most one command. It then re-arms the cover
        // timer whether or not anything was sent. The timer only resets the flag; the next queued
        // command goes out on a later checkQueries call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					synchronized(mQueryQue) {
					if(mIsAckReceived) {
						if(mQueryQue.size() > 0) {
					        // The flag is cleared and the head removed inside the queue lock, so
					        // two checker threads cannot both send at once.
					        mIsAckReceived = false;
							String qq = mQueryQue.remove(0);
							Log.v("QQQ", "qq : " + qq);
							// Writes the command bytes with no line terminator added.
							mSocketOutput.write(qq.getBytes());
			                mSocketOutput.flush();
						} else {
							Log.v("QQQ", "pass by empty que..");
						}
					} else {
						Log.v("QQQ", "pass by mIsAckReceived..");
					}
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                doQueryAckCover();
            }
        }).start();
    }

	private void doQueryAckCover() {
		// Cancels any pending timer, so only the latest send arms the 300 ms window.
		if(mAckRecievedCoverTimer != null) {
			mAckRecievedCoverTimer.cancel();
			mAckRecievedCoverTimer = null;
		}

		mAckRecievedCoverTimer = new Timer();
		mAckRecievedCoverTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(mAckRecievedCoverTimer != null) {
					mIsAckReceived = true;
				}
				mAckRecievedCoverTimer = null;
			}
		}, 300l);
	}

    public void sendWiFiInfo(String ssid, String password, String securityType) {
        nextQueryNumber();

        // An empty password is sent as "1". The extra nextQueryNumber call above skips a number:
        // with the counter at 5, 6 is skipped and the command is framed as 00000007.
        String query = String.format("SET_APINFO:%s,%s,%s", ssid, securityType, TextUtils.isEmpty(password) ? "1" : password);
        doQuery(query, false);
    }

	/**
	 * With sendDirect the command skips the queue and the ACK gating and is written from its own
	 * thread; sendAck uses this path. Both paths return true.
	 */
	public boolean doQuery(final String query, boolean sendDirect) {
		// 바로 보내
		if(sendDirect) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int number = nextQueryNumber();
						String qq = String.format("%08d", number) + "," + query;
						mSocketOutput.write(qq.getBytes());
						mSocketOutput.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// 큐에 넣어
		else {
			int number = nextQueryNumber();
			String qq = String.format("%08d", number) + "," + query;
			synchronized(mQueryQue) { mQueryQue.add(qq); }
			checkQueries();
		}
		
		return true;
	}

	
	public void turnLED(int led) {
		switch(led) {
		// LED codes 13, 14 and 17 select resolution 1 and all others 0. For example, led 5 gives
		// "MD:05,PV:1,RS:0,MS:0".
		case 13: case 14: case 17:
			mCurrentResolution = 1;
			break;
		default:
			mCurrentResolution = 0;
			break;
		}
		
        String str = "MD:" + String.format("%02d,PV:1,RS:%d,MS:0", led, mCurrentResolution);
        doQuery(str, false);
	}
	
	/**
	 * LED 끄기. PV값이 0으로 바뀌므로 LED를 끌 수 있다.
	 */
	public void turnOffLED() {
        String str = String.format("MD:00,PV:0,RS:%d,MS:0", mCurrentResolution);
        doQuery(str, false);
	}

	@Override
	public void doMoisture() {
		// Queues a reset command, waits 200 ms, sets the idle flag and then queues the MS:2
		// command. The reply's MS change is then sent to onIdle, which queues MS:1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// return for moisture
				if(doQuery("MD:00,PV:0,RS:0,MS:0", false)) {
					try {
						Thread.sleep(200l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					mIsIdleMoisture = true;
					if(doQuery("MD:00,PV:0,RS:0,MS:2", false) == false) {
						onMoisture(-2);
					}
				} else {
					onMoisture(-2);
				}
			}
		}).start();
	}

	@Override
	public void takeShot(final boolean stopPreview) {
    	// Math.abs also lets the call through if the clock moved backwards by a second or more.
    	// For example, calls at 10000 and 10500 ms fire only once.
    	if(Math.abs(lastTakeShotTime - System.currentTimeMillis()) >= 1000l) {
            lastTakeShotTime = System.currentTimeMillis();

            if(stopPreview) {
    			stopPreview();
            }
    		
    		new AsyncTask<String, Object, byte[]>() {
                @Override
                protected byte[] doInBackground(String... params) {
                    InputStream is = null;
                    byte[] imageData = null;
                    HttpURLConnection http = null;
                    try {
                        URL url = new URL(params[0]);
                        http = (HttpURLConnection) url.openConnection();
                        http.setRequestMethod("GET");
                        // Only the connect step is given a 10 s limit here.
                        http.setConnectTimeout(10000);
                        http.connect();
                        is = http.getInputStream();
                        imageData = Utils.getBytesFromInputStream(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(http != null) http.disconnect();
                    }

                    // A failed download falls back to the last preview frame. If the fetched bytes
                    // fail to decode, the last preview is decoded instead.
                    if(imageData == null) {
                        imageData = mLastPreview;
                    }

                    byte[] value = null;
                    if(imageData != null) {
                        Bitmap bm = Utils.decodeByteArray(imageData, 0, imageData.length);
                        if(bm == null && mLastPreview != null) {
                            bm = Utils.decodeByteArray(mLastPreview, 0, mLastPreview.length);
                        }

                        if (bm != null) {
                            // Scales straight to 640x480 whatever the source aspect ratio, without
                            // filtering, and then encodes the result as a quality-100 JPEG.
                            Bitmap BMupload = Bitmap.createScaledBitmap(bm,
                                    640, 480, false);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            BMupload.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            value = baos.toByteArray();

                            try {
                                baos.flush();
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            bm.recycle();
                            BMupload.recycle();
                        }
                    }

                    // Is null when neither source decodes, and onShot then receives null.
                    return value;
                }

                @Override
                protected void onPostExecute(byte[] result) {
                    // AsyncTask runs this on the main thread, so onShot is called on the UI
                    // thread.
                    onShot(result);
                }
            }.execute(LitePreference.getDeviceUrl(mContext, 8080) + "/?action=snapshot");
    	}
	}

	/**
	 * Reads frames until mIsPreview goes false. On a null frame it sleeps 1 ms and tries again. It
	 * always returns null; its output goes through onPreview.
	 */
	private Object doIn(String url) {
        MultipartJpegInputStream mjis = null;
        Object result = null;
		int count = 0;
		long totalTimeGab = 0l;
		long currentTime, prevTime;
		
		try {
			mjis = MultipartJpegInputStream.read(url);
			if (mjis == null) {
				return null;
			}

			prevTime = Calendar.getInstance().getTimeInMillis();
			
			while(mIsPreview) {
				result = mjis.readMultipartJpegFrame();
				if(result == null) {
					try {
						Thread.sleep(1l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					currentTime = Calendar.getInstance().getTimeInMillis();
					totalTimeGab += (currentTime - prevTime);
					prevTime = currentTime;

					if (result instanceof byte[]) {
						if(((byte[]) result).length > 0) {
							count++;
						}
						// Stores every byte[] frame, including empty ones, as the fallback for
						// takeShot before passing it to onPreview.
						mLastPreview = (byte[]) result;
						onPreview(mLastPreview);

						try {
							Thread.sleep(1l);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (mjis != null) {
				MultipartJpegInputStream.closeConnection();

				try {
					mjis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			MultipartJpegInputStream.closeConnection();
		}

		return null;
	}

    private void clearSocket() {
	    // Closes each resource in its own try, so a null field or a failing close does not stop
	    // the rest.
	    Log.i("READY", "clear SOCKET");
		try {
			mSocketInput.close();
		} catch(Exception e) {}
		mSocketInput = null;

		try {
			mSocketReader.close();
		} catch(Exception e) {}
		mSocketReader = null;

		try {
            mSocketAsync.cancel(true);
		} catch(Exception e) {}
        mSocketAsync = null;

		try {
            mSocket.close();
		} catch(Exception e) {}
        mSocket = null;
    }
	
    private void sendAck() {
		// The ACK is sent directly, because a queued ACK would wait behind the same ACK gating it
		// belongs to.
		doQuery("ACK", true);
    }

	/**
	 * Downloads white_cal.jpg from the device on port 80 by default and replaces
	 * Artistry/Solutionist/whitecal.jpg on external storage. Errors are only printed. It runs on
	 * the socket reader thread, so line handling waits until it ends.
	 */
	private void getWhiteCal() {
		try {
			File artistryFile = new File(Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/");
			artistryFile.mkdirs();

			final File calFile = new File(artistryFile, "whitecal.jpg");
			if(calFile.exists()) {
				calFile.delete();
			}

			URL url = new URL(LitePreference.getDeviceUrl(mContext, 80) + "/white_cal.jpg");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			try {
				InputStream inputStream = conn.getInputStream();

				byte[] imageData = Utils.getBytesFromInputStream(inputStream);

				FileOutputStream fos = new FileOutputStream(calFile);
				try {
					fos.write(imageData);
					fos.flush();
				} finally {
					fos.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Captures both streams, then starts a thread that reads CR/LF-terminated lines until the
     * stream ends or throws.
     */
    private void branchSocket(Socket socket) throws Exception {
		mSocketInput = socket.getInputStream();
		mSocketOutput = socket.getOutputStream();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mSocketReader = new BufferedReader(new InputStreamReader(mSocketInput));
			        String str;
					while((str = mSocketReader.readLine()) != null) {
						Log.v("READY", "str : " + str);
						Log.i("READY", "MSG, mSocketReader, SOCKET MSG : " + str);
						
						// Any line containing ACK anywhere counts as an acknowledgement; it frees
						// the gate and tries to send the next queued command.
						if(str.contains("ACK")) {
							mIsAckReceived = true;
							Log.v("QQQ", "set ack received");
			    		    checkQueries();
						}
						else {
							// Strips a leading NUL character from a non-empty line.
							if(str.length() > 0 && str.charAt(0) == 0) {
								str = str.substring(1);
							}
							Log.v("READY", "call receiver, str : " + str);
                            
							// Every non-ACK line reaches onMessageReceived before the checks
							// below. The markers are tested with contains in order, and the first
							// match wins.
							LiteCamera.this.onMessageReceived(str);
							
							if(str.contains("FFFFFF")) {
								Log.v("SE_REQ", "set state, 2-1");
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI);
							} else if(str.contains("AAAAAA")) {
								Log.v("SE_REQ", "set state, 2-2");
								setConnectionState(CONNECTION_STATE.CONNECTION_TRY_CONNECT_ALREADY_CONNECTED);
							} else if(str.contains("BBBBBB")) {
								Log.v("SE_REQ", "set state, 2-3");
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE);
							} else if(str.contains("CCCCCC")) {
								Log.v("SE_REQ", "set state, 2-4");
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CLEAN_BLOCK_MODE);
							} else if(str.contains("CLOSE_BY_DISCONNECT_REQ")) {
								Log.v("SE_REQ", "set state, 2-5");
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CONNECT_FAILED);
							} else if(str.contains("CLOSE_BY_CONNECT_REQ")) {
								Log.v("SE_REQ", "set state, 2-6");
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE);
							} else if(str.contains("CAM_READY")) {
								Log.v("WE", "call cam ready");
								
								onPreviewReady();
							} else {
								// true이면 키 상태 패킷(6개 항목)인지 파싱한다
								boolean isKeyPacket = false;
								
								if(str.contains("RSP_VAR:poweroff_timer")) {
									isKeyPacket = true;
								}
								else if(str.contains("VER:")) {
									// Takes the text after the last colon, so "VER:1.2" gives
									// "1.2". It then fetches the white calibration image and asks
									// for the serial, whose reply the serial branches handle.
									String[] splits = str.split(":");
									String version = splits[splits.length - 1];
									Log.v("READY", "version : " + version);

									CameraData.getInstance().setCameraVersion(version);

									getWhiteCal();

									doGetVar("SERIAL");
								}
								else if(str.contains("INVALID_PACKET")) {
									onPreviewFailed();
								}
								else if(str.contains("MAGCAL")) {
									// Resets to 0 first, so a failed parse leaves 0. The value is
									// the third comma field, so "x,MAGCAL,1.5" gives 1.5. The line
									// is then also parsed as a key packet, which needs six fields.
									SharedData.getInstance().setThicknessCal(0);
									isKeyPacket = true;

									try {
										String[] values = str.split(",");
										double cal = Double.parseDouble(values[2]);
										SharedData.getInstance().setThicknessCal(cal);
									} catch(Exception e) {
										e.printStackTrace();
									}
								} else if(str.contains("RSP_ERR:SERIAL")) {
									// SERIAL ERROR !!!!

									Log.v("SERI", "rsp err");
									// On a serial error an all-zero serial is used and matched
									// against the stored device list like a real one.
									String serialNumber = "000000000000000";
									ArrayList<DeviceInfo> infos = LitePreference.getDeviceInfoList(mContext);
									DeviceInfo target = null;
									for(int i=0;i<infos.size();i++) {
										DeviceInfo info = infos.get(i);
										if(info.getOrgSerialNumber().equals(serialNumber)) {
											target = info;
											break;
										}
									}

									if(target == null) {
										target = new DeviceInfo(serialNumber, getWifiName());
										// A new device is stored and made current only when
										// DeviceInfo reports company "Artistry". Otherwise the
										// current device is cleared and a broadcast goes out.
										if(target.getCompany().equals("Artistry")) {
											LitePreference.addDeviceInfo(mContext, target);
											setCurrentDevice(target);
										} else {
											LitePreference.setCurrentDevice(getContext(), null);
											setNotArtistryDevice();
										}
									} else {
										setCurrentDevice(target);
									}
								} else if(str.contains("RSP_VAR:SERIAL")) {
									Log.v("SERI", "str : " + str);
									ArrayList<DeviceInfo> infos = LitePreference.getDeviceInfoList(mContext);

									String[] splits = str.split(",");
									String serialNumber = "000000000000000";
									// The serial is the last comma field when there are at least
									// three, so "1,RSP_VAR:SERIAL,ABC" gives "ABC"; otherwise the
									// all-zero default stays.
									if(splits != null && splits.length >= 3) {
										serialNumber = splits[splits.length - 1];
									}
									Log.v("SERI", "list.len : " + infos.size() + ", serial : " + serialNumber);

									DeviceInfo target = null;
									for(int i=0;i<infos.size();i++) {
										DeviceInfo info = infos.get(i);
										Log.v("SERI", "index : " + i + ", info : " + info);
										if(info.getOrgSerialNumber().equals(serialNumber)) {
											target = info;
											break;
										}
									}
									Log.v("SERI", "device : " + target + ", serial : " + serialNumber);
									if(target == null) {
										target = new DeviceInfo(serialNumber, getWifiName());
										if(target.getCompany().equals("Artistry")) {
											LitePreference.addDeviceInfo(mContext, target);
											setCurrentDevice(target);
										} else {
											LitePreference.setCurrentDevice(getContext(), null);
											setNotArtistryDevice();
										}
									} else {
										setCurrentDevice(target);
									}
								} else if(str.contains("APINFO_RSP")) {

								} else {
									// Any line no branch recognises is parsed as a key packet.
									isKeyPacket = true;
								}
								
								if(isKeyPacket) {
									try {
										String[] splits = str.split(",");
										
										// Accepts only six comma fields: a sequence number, then
										// five NAME:value pairs. For example,
										// "00000042,CB:1,AC:0,MU:0,MD:0,MS:0" sets the counter to
										// 42, sends an ACK, and, with the stored CB at 0, raises a
										// camera-key down event.
										if(splits.length == 6) {
											mSendQueryMaps.remove(splits[0]);
											// After this the next outgoing command takes number 43
											// in the example above.
											synchronized(LiteCamera.class) { mQueryNumber = Integer.parseInt(splits[0]); }

											sendAck();
		
											int CB = Integer.parseInt(splits[1].split(":")[1]);
											int AC = Integer.parseInt(splits[2].split(":")[1]);
											int MU = Integer.parseInt(splits[3].split(":")[1]);
											int MD = Integer.parseInt(splits[4].split(":")[1]);
											int MS = Integer.parseInt(splits[5].split(":")[1]);
											
											// Raises an event only on a change: 0 maps to key up
											// and 1 to key down, while other values are stored
											// without an event. The three blocks that follow work
											// the same way for their own keys.
											if(CB != mCB) {
												mCB = CB;
												
												switch(mCB) {
												case 0:
													// The camera key-up event is held back while
													// Utils.isNowWaitingCamResolution is true.
													if(!Utils.isNowWaitingCamResolution()) {
														onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_UP);
													}
													setBright();
													break;
												case 1:
													onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_DOWN);
													break;
												
												default: break;
												}
											}
											if(AC != mAC) {
												mAC = AC;
												
												switch(mAC) {
												case 0:
													onKey(KEY_ID.KEY_ID_MENU_MODE, KEY_STATE.KEY_STATE_UP);
													setBright();
													break;
												case 1:
													onKey(KEY_ID.KEY_ID_MENU_MODE, KEY_STATE.KEY_STATE_DOWN);
													break;
												
												default: break;
												}
											}
											if(MU != mMU) {
												mMU = MU;
												
												switch(mMU) {
												case 0:
													onKey(KEY_ID.KEY_ID_MENU_UP, KEY_STATE.KEY_STATE_UP);
													setBright();
													break;
												case 1:
													onKey(KEY_ID.KEY_ID_MENU_UP, KEY_STATE.KEY_STATE_DOWN);
													break;
												
												default: break;
												}
											}
											if(MD != mMD) {
												mMD = MD;
												
												switch(mMD) {
												case 0:
													onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_UP);
													setBright();
													break;
												case 1:
													onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_DOWN);
													break;
												
												default: break;
												}
											}
											if(MS != mMS) {
												mMS = MS;
		
												// A change that comes after doMoisture goes once to
												// onIdle; any other change is reported as a moisture
												// value.
												if(mIsIdleMoisture) {
													mIsIdleMoisture = false;
													onIdle(mMS);

													// return for moisture
													Thread.sleep(100l);
                                                    doQuery("MD:00,PV:0,RS:0,MS:1", false);
												} else {
													onMoisture(mMS);
												}
		
												// Resetting to 0 makes a repeated nonzero value
												// count as a change again, while a following 0
												// raises nothing. So MS 3 then 3 reports both, but 3
												// then 0 reports only the first.
												mMS = 0;
											}
										}
									} catch(Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
    }

	protected void setNotArtistryDevice() {
		Log.v("SERI", "send not artistry");
		mContext.sendBroadcast(new Intent("ACTION_OTHER_DEVICE_ATTACHED"));
	}

	/**
	 * A non-null target is always stored as current. The new-device broadcast goes out only when
	 * there was no current device or its serial differs; a null target changes nothing.
	 */
	protected void setCurrentDevice(DeviceInfo target) {
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(getContext());
		Log.v("DEV", "set, current : " + currentDevice + ", device : " + target);

		if(target != null) {
			Log.v("DEV", "input, device : " + target);
			LitePreference.setCurrentDevice(getContext(), target);
			if(currentDevice != null) {
				if(!currentDevice.getOrgSerialNumber().equals(target.getOrgSerialNumber())) {
					Log.v("DEV", "send broadcast..");
					LitePreference.setNotNoticationedDevice(mContext, target);
					mContext.sendBroadcast(new Intent("ACTION_NEW_DEVICE_ATTACHED"));
				}
			} else {
				Log.v("DEV", "send broadcast..");
				LitePreference.setNotNoticationedDevice(mContext, target);
				mContext.sendBroadcast(new Intent("ACTION_NEW_DEVICE_ATTACHED"));
			}
		}
	}

	private void setBright() {
	}

	// 현재 연결된 Wi-Fi의 SSID
	private String getWifiName() {
	    // Returns null when Wi-Fi is off, the manager is missing or the link speed is not
	    // positive. Otherwise it returns the SSID as the platform reports it.
	    WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    if(wm != null && wm.isWifiEnabled()) {
		    WifiInfo conInfo = wm.getConnectionInfo();
	    	if(conInfo.getLinkSpeed() > 0) {
	    		return conInfo.getSSID();
	    	} else {
	    		return null;
	    	}
	    } else {
	    	return null;
	    }
	}

    private void clearPing() {
        Log.v("CON", "clear ping..");
        // Does not interrupt the thread; the loop ends at its next identity check, up to one
        // second later.
        mCameraPingThread = null;
    }

    /**
     * LiteHEADE의 AP에 접속되어 있는지 1초마다 체크하고, 연결 상태에 따라 소켓을 연결하거나 정리한다.
     */
    public void makeCameraPing() {
        Log.v("CON", "makeCameraPing, mCameraPingThread : " + mCameraPingThread);

        if(mCameraPingThread == null) {
        	try {
        		mCameraPingThread = new Thread(new Runnable() {
        			@Override
        			public void run() {
        				try {
            				while(mCameraPingThread == Thread.currentThread()) {
        	    				String str = getWifiName();

        	    				// The SSID must contain one of the four prefixes anywhere in it.
        	    				if(!TextUtils.isEmpty(str) && (
        	    				        str.contains("ASL_") || str.contains("ASI_") || str.contains("ASW_") || str.contains("API_")
        				        )) {
                					// The first matching SSID is recorded with no state change. A
                					// later different SSID forces the connecting state and a new
                					// socket.
                					if(mPrevAPName == null) {
                						mPrevAPName = str;
                					} else if(!str.equals(mPrevAPName)) {
                						mPrevAPName = str;

                                        Log.v("SE_REQ", "set state, 4-1");
                						setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING);
                						makeSocket();
                					}

                					// While connecting, a new socket is made on every pass until a
                					// reply line moves the state. The listed states are left
                					// alone, and any other state, such as disconnected, moves to
                					// connecting. After an SSID change, makeSocket can run twice
                					// in one pass.
                					switch(getConnectionState()) {
                					case CONNECTION_STATE_WIFI_CONNECTING:
                						// 연결 시도중
                						makeSocket();
                						break;
                					case CONNECTION_STATE_WIFI:
                						break;
                					case CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE:
                						break;
                					case CONNECTION_TRY_CONNECT_ALREADY_CONNECTED:
                						break;
                					case CONNECTION_STATE_CONNECT_FAILED:
                					case CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE:
                						break;
                					case CONNECTION_STATE_CLEAN_BLOCK_MODE:
                						break;
                					default:
                                        Log.v("SE_REQ", "set state, 4-2");
                						setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING);
                						makeSocket();
                						break;
                					}
        	    				} else {
        	    				    // Off the camera network, any state other than disconnected
        	    				    // becomes disconnected and the socket is closed.
        	    				    switch(LiteCamera.getConnectionState()) {
                                        case CONNECTION_STATE_DISCONNECTED:
                                            break;
                                        default:
                                            Log.v("SE_REQ", "set state, 4-3");
                                            setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
                                            clearSocket();
                                            break;
                                    }
        	    				}
        	
        	    				// Any exception, including an interrupt during this sleep, ends
        	    				// the thread but leaves mCameraPingThread set, so makeCameraPing
        	    				// starts no new one and isPingRunning returns false.
        	    				Thread.sleep(1000);
            				}
        				} catch(Exception e) {
        					Log.v("READY", "exception?");
        					Log.e("READY", e.toString(), e);
        					e.printStackTrace();
        				}
        			}
        		});
        		
        		mCameraPingThread.start();
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    
    public void disconnectPrevSocket() {
        // Skips one sequence number before doQuery takes the next, as sendWiFiInfo does;
        // disconnectCurrentSocket does the same.
        nextQueryNumber();
        String str = "CONNECT_REQ";
        doQuery(str, false);
    }
    
    public void disconnectCurrentSocket() {
        nextQueryNumber();
        String str = "DISCONNECT_REQ";
        doQuery(str, false);
    }
    
    public void disconnectTest() {
    	// clear nulls the ping field, so makeCameraPing starts a fresh thread while the old one
    	// exits at its next check.
    	clear();
    	makeCameraPing();
    }

	@Override
	protected void afterConnectWifi() {
		Log.v("SE_REQ", "send version req");
		// Queued like other commands. The VER reply triggers the white calibration download and
		// the serial request.
		doQuery("VERSION_REQ", false);
	}
}
