/*
 * Runs the hydration measurement page: a start button or the camera key asks the connected device
 * for a moisture reading, or pings the device first and starts the reading once a Wi-Fi connection
 * is reported. The listener set in setListener receives an idle baseline, then a moisture reading
 * or an error code, and turns the two into a score from 1 to 100. The score lives in SharedData
 * rather than in this object, so every getter reads it back from there. After each result, the
 * bars, title, description and graph are refreshed, and the graph is saved as a JPEG. A 15-second
 * timer puts the page back into a retry state if no reading arrives.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.HydrationDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.MoistureListener;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoistureBundle extends DiagnosisBundle implements View.OnClickListener{
	private final String TAG = "TTT";
	/**
	 * Set when a button or key press had to ping the device first; the Wi-Fi branch of
	 * onConnection then starts the measurement and clears the flag.
	 */
	private boolean isCameraPreviewRequest = false;
	/**
	 * Built on first request by getKeyListener and reused afterwards, so callers always get the
	 * same instance.
	 */
	private KeyListener mKeyListener = null;
	/**
	 * Holds the current measurement timeout; startTimer replaces it and stopTimer clears it.
	 */
	private Timer mTimer = null;
    /**
     * Result value at the last graph capture; starting at -1 means the first layout pass with a
     * real result always saves the graph.
     */
    private int mSavedResultValue = -1;
    
    public MoistureBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            String strEx = String.format("%s %s", getString(R.string.Hydration), getString(R.string.Results));
            ((TextView) getView().findViewById(R.id.diagnosis_result_title)).setText(strEx);
            TextView ratingText = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
            ratingText.setText(getResultTitle());
            Log.v("PR", "call onAnimationEnd, 7");
            onAnimationEnd();
        }
    }

	@Override
	public JSONArray getSavedJSON(File imageFolder, String postfix) {
		JSONArray array = null;
		if (getResultValue() != 0) {
			try {
				JSONObject object = new JSONObject();
				object.put("DisplayName", getJSONKeyDisplayName());
				object.put("Name", getJSONKeyName());
				object.put("Result", getResultValue());
				
				array = new JSONArray().put(object);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
        
        return array;
	}
    
    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        
        return view;
    }
    
	@Override
	public void onAnimationEnd() {
        Log.v("PR", "call onAnimationEnd in moisture, this : " + MoistureBundle.this); 
        Log.v("PR", "call refreshProgress, 7"); 
        if (getView() != null) {
            refreshProgress(true, true);
            refreshRatingBar();
            refreshResultDescription();

            getView().findViewById(R.id.moisture_diagnosis_start).setOnClickListener(MoistureBundle.this);

            View viewStar = getViewResultStar();
            if (viewStar != null) {
                viewStar.setVisibility(View.GONE);
            }
            
            if (CameraData.getInstance().isHistoryMode()) {
                if (!hasExtra()) {
                    ((TextView) getView().findViewById(R.id.diagnosis_state)).setText(R.string.None);
                    ((ImageView) getView().findViewById(R.id.none_image)).setImageResource(R.drawable.empty_img);
                    getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
                }
            }
        }
    }
    
	
    @Override
    public void onPause() {
		super.onPause();
	}
    
    @Override
    public KeyListener getKeyListener() {
    	if (mKeyListener == null) {
	        mKeyListener = new KeyListener() {
	
	            @Override
	            public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
	                boolean isManageKey = false;
	                
	                if (!CameraData.getInstance().isResultView()) {
	                    switch (keyId) {
	                    case KEY_ID_MENU_UP:
	                    case KEY_ID_MENU_DOWN:
	                        isManageKey = CameraData.getInstance().isKeyEnable() == false ? true : false;
	                        break;
	                        
	                    case KEY_ID_MENU_CAMERA:
		            		if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
		            				|| ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
			                	//히스토리 모드일때는 플레이음을 내고 barbox의 처리를 하지 않게 한다.
			                	if (!CameraData.getInstance().isHistoryMode()) {
			                		if (getView() != null) {
			                			onClick(getView().findViewById(R.id.moisture_diagnosis_start));
									}
			                	} else {
			                		SoundManager.playClick();
			                	}
			                	isManageKey = true;
		            		} else {
		            			if (!CameraData.getInstance().isPingProcessRunning()) {
					        		LiteCamera camera = CameraData.getInstance().getCameraInstance();
					        		if (camera != null) {
					        			camera.makeCameraPing();
					        		}
					        		isCameraPreviewRequest = true;
	                        		isManageKey = true;
					        	} else {
					        		Utils.showDisconnectDialog(getActivity());
									isManageKey = true;
	                        	}
		            		}
	                        break;
	                    }
	                }
	                
	                return isManageKey;
	            }
	        };
    	}
    	   
    	return mKeyListener;
    }
    
    /**
     * Any earlier timeout is cancelled first, so only one 15000 ms timeout is pending at a time.
     * The task cancels the Timer it captured, not mTimer, because mTimer may already point to a
     * newer timer.
     */
    private void startTimer() {
    	stopTimer();
		final Timer timer = new Timer();
		mTimer = timer;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				// Timer tasks run on the timer's own thread, so the view and Toast updates are
				// posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CameraData.getInstance().setHydrationDiagnosising(false);
								TextView tv = (TextView) getView().findViewById(R.id.diagnosis_state);
                                tv.setText(R.string.Retry);
								Toast.makeText(getActivity(), getString(R.string.Retry), Toast.LENGTH_LONG).show();
								hideProgress();
							}
						});
			}
		}, 1000 * 15);
    }
    
    /**
     * Called when a reading arrives, when the device disconnects and before each new timer; it is
     * safe to call with no timer running.
     */
    private void stopTimer() {
    	if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
    }
    
    /**
     * Makes the graph visible and forces a redraw; the actual capture waits for the next layout
     * pass so the graph has been drawn with the new value.
     */
    private void invalidateGraph() {
        Log.e("TAG", "invalidateGraph");
        final LinearLayout view = (LinearLayout)getView().findViewById(R.id.graph);
        view.setVisibility(View.VISIBLE);
        view.invalidate();
        // Every call registers a global layout listener that removes itself after one layout
        // pass. The value check means a layout
        // pass only re-captures the graph when the result has changed since the last capture.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (getResultValue() != mSavedResultValue) {
                    saveGraph();
                }
            } 
        });
    }
    
    private void saveGraph() {
        // The value is recorded before capturing so that layout listeners still pending from
        // invalidateGraph do not write the same graph again.
        mSavedResultValue = getResultValue();
         
        LinearLayout view = (LinearLayout)getView().findViewById(R.id.graph);
         
         
        Log.v("GR", "save??");
         
         
         
        // create bitmap screen capture
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = view.getDrawingCache();  
        // The temporary directory is created if needed so the output stream can open the capture
        // file inside it.
        File root = new File(Define.TEMP_DIR);
        if(!root.exists()) {
             root.mkdirs();
        }
        try {
             FileOutputStream fos = new FileOutputStream(Define.HYDRATION_GRAPH_CAPTURE_FILE);                
             try {
                 // Written as JPEG at quality 100; the inner finally closes the stream even if
                 // compress or flush throws, and the outer catch only logs the error.
                 bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                 fos.flush();
             } finally {
                 fos.close();
             }
        } catch (Exception e) {
             Log.e("MK", e.toString(), e);
        }
         
         
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
    }
    
    @Override
	 public void setListener() {
		 // The listener is registered with CameraData, which delivers readings to it; the UI
		 // changes are posted to the UI thread.
		 MoistureListener listener = new MoistureListener() {
				// Baseline reading stored by onIdle and used by the next onMoisture; it stays 0 if
				// no idle value has arrived.
				int idleValue;
				@Override
				public boolean onMoisture(final int value) {
					Log.e(TAG, "moisture value:" + value);
					// Any callback, error or success, ends the pending timeout so the retry state
					// is not shown after a reading.
					stopTimer();
					
					// -2 shows the moisture timeout message and -1 shows the init error; both
					// clear the diagnosing flag and hide the progress.
					if (value == -2) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CameraData.getInstance().setHydrationDiagnosising(false);
								TextView tv = (TextView) getView().findViewById(R.id.diagnosis_state);
                                tv.setText(R.string.TimeoutCheckMoisture);
                            	hideProgress();
								Toast.makeText(getActivity(), getString(R.string.TimeoutCheckMoisture), Toast.LENGTH_LONG).show();
							}
						});
					} else if (value == -1) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CameraData.getInstance().setHydrationDiagnosising(false);
								TextView view = (TextView) getView().findViewById(R.id.diagnosis_state);
                            	hideProgress();
								Toast.makeText(getActivity(), getString(R.string.InitError), Toast.LENGTH_LONG).show();
							}
						});
					} else {
						SoundManager.playNotify();
						CameraData.getInstance().getCameraVersion();
						// Integer division truncates both readings to thousands before
						// subtracting. Example: idle 30000 and value 20000 give 30 - 20 = 10, hVal
						// 16.875, vVal about 17.50 and vValr about 28.19, for a total of about
						// 45.7 and a score of 46.
						int tempIdle = idleValue / 1000;
						int tempVal = value/ 1000;
						double hVal =  (tempIdle - tempVal) * 1.6875;
						
						double vVal = 3.70 * Math.pow(hVal, 0.55);
						double vValr = 3.20 * Math.pow(hVal, 0.77);
						hVal = vVal+vValr;
						
						// The score is capped at 100, and 0 is stored as 1 so a finished
						// measurement still counts as diagnosed. A value above idle gives a
						// negative base, Math.pow returns NaN, Math.round(NaN) is 0, and the
						// stored score becomes 1.
						int hvalue = (int)Math.min(Math.round(hVal), 100);
						setResultValue(hvalue == 0 ? 1 : hvalue);
						// The score and the diagnosing flag are updated on the calling thread
						// before the UI refresh is posted.
						notifyDiagnosis();
						
						CameraData.getInstance().setHydrationDiagnosising(false);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
                            ViewPager vp = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
                            // The pager may be missing from the layout; when it is present, its
                            // page control is shown only once a result exists and its adapter is
                            // told to rebind with the new value.
                            if (vp != null) {
                                DeviceInfo device = LitePreference.getCurrentDevice(getActivity());
                                if (device.getSubVendor().equals("Australia")) {
                                    hideResultLayer();
                                }

                                ViewGroup vg = (ViewGroup)getView().findViewById(R.id.page_control);
                                vg.setVisibility(isDiagnosised() ? View.VISIBLE : View.INVISIBLE);

                                vp.getAdapter().notifyDataSetChanged();
                            }
								refreshRatingBar();
								Log.v("PR", "call refreshProgress, 9"); 
								// isRegress false leaves the average bar alone, since only the
								// measured value changed.
								refreshProgress(true, false);
								refreshResultDescription();
								hideProgress();
                            	invalidateGraph();
							}
						});
					}

					return true;
				}
				
				@Override
				public boolean onIdle(final int value) {
					Log.e(TAG, "onIdle value:" + value);
					idleValue = value;
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showProgress(getString(R.string.TouchToSkin));
						}
					});
					return true;
				}
				
				@Override
				public boolean onConnection(CONNECTION_STATE state) {

					// On disconnect, the progress is hidden and the timeout and diagnosing flag
					// are cleared, so the page is not left waiting for a reading.
					if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgress();
							}
						});
						stopTimer();
						CameraData.getInstance().setHydrationDiagnosising(false);
					}
					else if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Finishes a start request that had to ping first. Unlike onClick,
								// it does not check history mode or whether keys are enabled.
								if (isCameraPreviewRequest) {
									CameraData.getInstance().setHydrationDiagnosising(true);
									showProgress(getString(R.string.Waiting));
									startTimer();
				        			LiteCamera camera = CameraData.getInstance().getCameraInstance();
				        			if (camera != null) {
				        				camera.doMoisture();
				        			}
									isCameraPreviewRequest = false;
								}
							}
						});
					} else if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
						getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	// When another device takes the connection, a visible preview is
                            	// stopped.
                            	if (CameraData.getInstance().isPreviewVisible()) {
                            		stopPreview(false);
                            	}
                            }
                        });
					}
					// Every state returns false.
					return false;
				}
			};
		 
		CameraData.getInstance().setCameraListener(listener);
	 }

	@Override
	protected String getResultTitle() {
	    Log.v("KP", "refresh title");
		ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
		String result = resultStringUtil.getResultTitleHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
		return result;
	}
	
	@Override
	public void refreshAgeSkinType() {
	    super.refreshAgeSkinType();
	    //그래프를 adjust시킬 수 있는 방법..
	    saveGraph();
	}
	
	@Override
	protected void refreshRatingBar() {
		int value = getResultValue();
		View v = getView();
		if (v != null) {
			TextView ratingText = getViewSubResultTitle();
			ratingText.setText(getResultTitle());
		}
	}
	
	 @Override
 	 public void onClick(View v) {
 		switch (v.getId()) {
 		case R.id.moisture_diagnosis_start:
 			if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
            				|| ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
 				if (!CameraData.getInstance().isHistoryMode() && CameraData.getInstance().isKeyEnable()) {
						CameraData.getInstance().setHydrationDiagnosising(true);
						
						showProgress(getString(R.string.Waiting));
						
						startTimer();
	        			LiteCamera camera = CameraData.getInstance().getCameraInstance();
	        			if (camera != null) {
	        				camera.doMoisture();
	        			}
	        		}
	        	} else {
	        		if (!CameraData.getInstance().isPingProcessRunning()) {
		        		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		        		if (camera != null) {
		        			camera.makeCameraPing();
                    	}
		        		isCameraPreviewRequest = true;
		        	} else {
						Utils.showDisconnectDialog(getActivity());
	       		}
	        	}
 			break;
 		default:
 			break;
 		}
 	}

	 @Override
	public void onReceive(Context context, Intent intent) {
	    if (isResumed()) {
            Log.v("PR", "call refreshProgress, 8"); 
	        refreshProgress(true, true);
	        refreshRatingBar();
	        refreshResultDescription();
	        invalidateGraph();
	    }
	}

	@Override
	public String[] registBroadcastList() {
	    return new String[] {"ACTION_AGE_CHANGED"};
	}

	@Override
	public void refreshProgress(boolean isImmediate, boolean isRegress) {
        Log.v("PR", "call refreshProgress, this : " + MoistureBundle.this);
		if (getView() != null) {
            if (isRegress) {
                AramProgress aveBar = (AramProgress) getView().findViewById(R.id.moisture_ave);
                aveBar.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), isImmediate);
            }
            
            AramProgress valueBar = (AramProgress) getView().findViewById(R.id.moisture_value);
            valueBar.setProgress(getResultValue(), isImmediate);
            
            Log.e("TAG", "result value:" + getResultValue());
            if (getResultValue() > 0) {
                getView().findViewById(R.id.hydration_graph).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.hydration_graph).invalidate();
                invalidateGraph();
            }
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.moisture_fragment;
	}

	@Override
	protected void decodeAnalysisBottomTitle() {
		String strEx = String.format("%s %s", getString(R.string.Hydration), getString(R.string.Results));
		((TextView) getView().findViewById(R.id.diagnosis_result_title)).setText(strEx);
	}
	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Hydration);
	}
	
	@Override
	public String getModeName() {
	    return "Hydration";
	}

	@Override
	public int getResultValue() {
		return SharedData.getInstance().getHydrationResultValue();
	}

	@Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener onDiagnosisListener) {
    	Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
    	Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
    	Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));
    	HydrationDiagnosisAsync task = new HydrationDiagnosisAsync(getActivity(), onDiagnosisListener);		
		return task;
	}

	@Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        return false;
    }
	
	@Override
	public String getMode() {
		return "MODE_HYDRATION";
	}

	@Override
	protected int[] getCompareImages() {
		return new int[0];
	}
	
	/**
	 * Maps the raw difference to a ratio that drops by 0.1 for each step of 1000. Example: key
	 * 3500 falls in the 4000 band and gives 2.9. Any key up to 3000, including negatives, gives
	 * 3.0, and anything above 22000 gives 1.0.
	 */
	private double getRatio(int idle, int moisture) {
		int key = idle - moisture; 
		if (key <= 3000) {
			return 3.0d;
		} else if (key <= 4000) {
			return 2.9d;
		} else if (key <= 5000) {
			return 2.8d;
		} else if (key <= 6000) {
			return 2.7d;
		} else if (key <= 7000) {
			return 2.6d;
		} else if (key <= 8000) {
			return 2.5d;
		} else if (key <= 9000) {
			return 2.4d;
		} else if (key <= 10000) {
			return 2.3d;
		} else if (key <= 11000) {
			return 2.2d;
		} else if (key <= 12000) {
			return 2.1d;
		} else if (key <= 13000) {
			return 2.0d;
		} else if (key <= 14000) {
			return 1.9d;
		} else if (key <= 15000) {
			return 1.8d;
		} else if (key <= 16000) {
			return 1.7d;
		} else if (key <= 17000) {
			return 1.6d;
		} else if (key <= 18000) {
			return 1.5d;
		} else if (key <= 19000) {
			return 1.4d;
		} else if (key <= 20000) {
			return 1.3d;
		} else if (key <= 21000) {
			return 1.2d;
		} else if (key <= 22000) {
			return 1.1d;
		}
		return 1.0d; 
	}

	@Override
	protected int getGuideBgId() {
		// The constant is compared first, so a null gender selects the male guide instead of
		// throwing.
		return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_moisture : R.drawable.guide_male_moisture;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int getLED() {
		return 0;
	}

	@Override
	protected void clearResultValue() {
		setResultValue(0);
	}
	
	@Override
	protected void setResultValue(int result) {
		SharedData.getInstance().setHydrationResultValue(result);
	}

	@Override
	protected String getResultStringByStar(int starNum) {
		ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
		String result = resultStringUtil.getResultBodyHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
		Log.v("KP", "prev send, SharedData.getInstance().getAgeValue(): " + SharedData.getInstance().getAgeValue()); 
		return result;
	}
	
	@Override
    public int getResultIntByStar(int starNum) {
		
		int result_value = -1;
        int hydration = getResultValue();

        if (hydration > 0) {
            int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", hydration, SharedData
                    .getInstance().getSkinTypeValue(getActivity()));

            Log.v("TITLE", "level : " + level);
            
            switch (level) {
                case 1:
                	result_value = 0;
                	break;
                case 2:
                	result_value = 0;
                	break;
                case 3:
                	result_value = 1;
                	break;
                case 4:
                	result_value = 2;
                	break;
                case 5:
                	result_value = 2;
                	break;
            }
        }
        
        return result_value;
	}

	@Override
	public String getJSONKeyName() {
		return "Hydration";
	}

	@Override
	public int getCurrentModeLevel() {
		return SkinDefineData.getHydrationLevel(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}

    @Override
    public boolean isDiagnosised() {
        boolean isDiagnosised = false;
        
        int result = getResultValue();
        if (result > 0) {
            isDiagnosised = true;
        }
        return isDiagnosised;
    }
    
}
