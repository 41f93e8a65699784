/*
 * Shows arbitrary views in a system overlay window by adding one transparent container layout to
 * the WindowManager and swapping its single child. showView attaches the container if needed and
 * then replaces its contents through a Handler, while hideView detaches it. The isAddMainLayout
 * flag records whether the container should be attached and is shared between callers and the
 * posted runnables. layoutParams is the one window parameter object that setFocus, setTranslucent
 * and reloadLayout change and reapply. A dimmed loading layer with a spinner can be laid over the
 * current view.
 */
package com.velmero.passcodelockscreen.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class NextsWindowManager {

    ProgressBar bar;

	/* Other objects */
    private Context context;
	private View currentView;

	/* UI objects */
    private RelativeLayout mainLayout;
    private RelativeLayout loadingLayout;
    private ViewGroup.LayoutParams mainLayoutParams;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;

	/* Helper objects */
    private Handler handler = new Handler();
    private static String TAG = "Nexts_Lock_Screen";

    /* Variables */
    private boolean isAddMainLayout = false;
    /**
     * Chooses both the container's own size and the window type and size; defaults to full screen.
     */
    private boolean isFullScreen = true;

    public NextsWindowManager(Context context) {
		this.context = context;
        configMainLayout();
        configLoadingLayout();
		configLayoutParams();
		configWindowManager();
	}

    /**
     * Uses the caller's window parameters as given, so configLayoutParams does not run and the
     * gravity it would set is not applied, while the container's size still follows the default
     * full-screen setting.
     */
    public NextsWindowManager(Context context, WindowManager.LayoutParams layoutParams) {
        this.context = context;
        configMainLayout();
        configLoadingLayout();
        this.layoutParams = layoutParams;
        configWindowManager();
	}

	/**
	 * isFullScreen is set before the layouts are configured because both configMainLayout and
	 * configLayoutParams read it.
	 */
	public NextsWindowManager(Context context, boolean isFullScreen) {
        this.context = context;
        this.isFullScreen = isFullScreen;
        configMainLayout();
        configLoadingLayout();
		configLayoutParams();
		configWindowManager();
	}

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    protected void configWindowManager() {
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * If addView throws, the container is removed and added once more; a second failure is not
	 * caught and propagates to the caller, leaving the flag false.
	 */
	protected void addMainLayout() {
		if (!isAddMainLayout) {
			try {
                windowManager.addView(mainLayout, layoutParams);
			} catch (Exception ex) {
				ex.printStackTrace();

				try {
                    windowManager.removeView(mainLayout);
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}

                windowManager.addView(mainLayout, layoutParams);
			}

			isAddMainLayout = true;
		}
	}

    private void configMainLayoutParams() {
        // Full screen makes the container fill its parent; otherwise it wraps its child.
        if (isFullScreen) {
            mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

	protected void configMainLayout() {
        mainLayout = new RelativeLayout(context);
        configMainLayoutParams();
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setBackgroundColor(context.getResources().getColor(
				android.R.color.transparent));
	}

    protected void configLoadingLayout() {
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadingLayout.setGravity(Gravity.CENTER);
        // ARGB value with alpha 0x33, roughly 20 percent opaque black, which dims whatever lies
        // under the spinner.
        loadingLayout.setBackgroundColor(0x33000000);

        bar = new ProgressBar(context);
        bar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 32 * 1.5 + 0.5
        // = 48.5 gives 48, and at density 2.0 it gives 64.
        int px_padding = (int) (32 * scale + 0.5f); // 32dp converted to pixels

        bar.setPadding(px_padding, px_padding, px_padding, px_padding);
        loadingLayout.addView(bar);
    }

	protected void configLayoutParams() {
        if (isFullScreen) {
            // Full screen uses TYPE_SYSTEM_ERROR covering the whole display, while the smaller
            // mode uses TYPE_SYSTEM_ALERT sized to its content. FLAG_NOT_TOUCH_MODAL in both lets
            // touches outside the window reach the windows behind it.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
		} else {
            layoutParams = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
		}

        layoutParams.gravity = Gravity.CENTER;
	}

	/* Getters and setters */

    public Context getContext() {
		return context;
	}

	/* Main methods */

    public void showView(View view) {
		Log.i(TAG, "Window Manger show view");

        // Attaches synchronously while the child swap below is posted, so the container can
        // briefly show its previous contents.
        addMainLayout();

		// Stored before posting so the runnable adds the latest view, and so reloadLayout and
		// closeProgressBar can reach it later.
		this.currentView = view;

        handler.post(new Runnable() {
            public void run() {
                try {
                    mainLayout.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mainLayout.addView(currentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
		});
	}

    public void hideView() {
		if (isAddMainLayout) {
			Log.i(TAG, "Window Manger hide view");

			handler.post(new Runnable() {
				public void run() {
                    // A showView made after this hide keeps the window.
                    if (!isAddMainLayout)
                        windowManager.removeView(mainLayout);
				}
			});

			// Cleared at once, before the posted removal runs, which lets a later showView set it
			// again and cancel that removal.
			isAddMainLayout = false;
		}
	}

    public void setFocus(final boolean focus) {
		handler.post(new Runnable() {
			public void run() {
				if (focus) {
                    // Clearing FLAG_NOT_FOCUSABLE lets the window take key input, and setting it
                    // passes focus to the window below. updateViewLayout throws when the container
                    // is not attached, which is caught.
                    layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                } else {
                    layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }

                try {
                    windowManager.updateViewLayout(mainLayout, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
	}

    public void setTranslucent(final boolean focus) {
		handler.post(new Runnable() {
			public void run() {
				if (focus) {
                    // XOR flips the TRANSLUCENT bits, so two calls with true undo each other,
                    // while a call with false always sets them.
                    layoutParams.format = layoutParams.format ^ PixelFormat.TRANSLUCENT;
                } else {
                    layoutParams.format = layoutParams.format | PixelFormat.TRANSLUCENT;
                }

                try {
                    windowManager.updateViewLayout(mainLayout, layoutParams);
                } catch (Exception e) {

                }
			}
		});
	}

	public void reloadLayout(final boolean fullSize) {
		// Does nothing when the size mode already matches.
		if (fullSize != isFullScreen) {
			handler.post(new Runnable() {
				public void run() {
                    isFullScreen = fullSize;

                    configMainLayoutParams();
                    // Builds a fresh parameter object, so any focus flag set earlier by setFocus
                    // is dropped until setFocus is called again.
                    configLayoutParams();

                    mainLayout.setLayoutParams(mainLayoutParams);

                    try {
                        windowManager.updateViewLayout(mainLayout,
                                layoutParams);
                        // mainLayout is a RelativeLayout, so its child needs RelativeLayout params.
                        currentView.setLayoutParams(new RelativeLayout.LayoutParams(mainLayoutParams));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}

    public void setBackgroundTransparent() {
        if (mainLayout != null) {
            mainLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    public void setBackgroundWhite() {
        if (mainLayout != null) {
            mainLayout.setBackgroundColor(context.getResources().getColor(
                    android.R.color.white));
        }
    }

	public void showProgressBar() {
		handler.post(new Runnable() {
			public void run() {
                try {
                    // Adding the loading layer while it is still attached throws, and the
                    // exception is swallowed, so repeated calls show it only once.
                    mainLayout.addView(loadingLayout);
                } catch (Exception e) {
                }

			}
		});
	}

	public void closeProgressBar() {
		handler.post(new Runnable() {
			public void run() {
                try {
                    // Sleeps on the Handler's thread, holding that thread for half a second before
                    // the layer is removed and focus returns to the current view.
                    Thread.sleep(500);
                    mainLayout.removeView(loadingLayout);
					if (currentView != null) {
						currentView.requestFocus();
					}
                } catch (Exception e) {

				}
			}
		});
	}
}
