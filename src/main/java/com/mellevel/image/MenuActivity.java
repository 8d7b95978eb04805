/*
 * Runs the main screen of an image-recovery flow. The start button does one of four things: it
 * opens a pay overlay, stops a running recovery, offers to delete already recovered files, or
 * starts a new run. A run sets isRecovering, starts a chain of view animations and calls the
 * recovery engine on a worker thread. The engine reports files through fileDidRecovered, which
 * sorts them into recoveredFiles or dropFiles by size. postEndRecover ends a run, either on a stop
 * press or from a timer after the engine returns; it deletes the dropped files and resets the
 * button and message on the UI thread. shouldClear is recomputed from the recovery folder and
 * decides whether the next press deletes or recovers.
 */
package com.mellevel.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevel.ad.LPConnect;
import com.mellevel.lib.CHRecoveryManager;
import com.mellevel.lib.ICHRecovery;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for both buttons and as the delegate the recovery engine calls with
 * each recovered file.
 */
public class MenuActivity extends Activity implements
        View.OnClickListener, ICHRecovery.CHRecoveryDelegate {

    /**
     * Slides the end view toward (endViewX, endViewY) at run start; kept in a field so
     * stopAnimations can cancel it.
     */
    private TranslateAnimation endTranslateAnimation;

    /**
     * Built once per run in the slide's end listener and restarted by each fly-out, so it carries
     * the loop's listener with it.
     */
    private AlphaAnimation fadeInAnimation;

    /**
     * Loaded from recover_animation on each loop pass; stopped at the end of every fly-out and in
     * stopAnimations.
     */
    private AnimationDrawable frameAnimation;

    private ImageButton startBtn;

    private TextView messageView;

    private ImageView animationStartView;
    private ImageView animationEndView;

    private TextView messageTestView;

    /**
     * True from preStartRecover until postEndRecover. Every animation step checks it, and onResume
     * skips refreshing while it is set. A start press stops the run rather than starting one while
     * it is true.
     */
    private boolean isRecovering = false;

    private ICHRecovery recovery;

    /**
     * The delayed fly-out step posted after one frame cycle; held so stopAnimations can remove it
     * from handler before it runs.
     */
    private Runnable runnable;

    /**
     * Created during field init on the activity's thread, so everything posted to it runs on the
     * UI thread.
     */
    private Handler handler = new Handler();

    private AnimationSet animationSet;

    private Button checkFilesBtn;

    /**
     * Files above the size threshold. classifyRecoveredFile fills it during a run; it is cleared
     * at each run start and after deletion, and handed to the file list through Utils.setFiles.
     */
    private ArrayList<RecoveredFile> recoveredFiles = new ArrayList<RecoveredFile>();
    /**
     * Small files from the engine, deleted from disk when a run ends; every access locks on the
     * list itself.
     */
    private ArrayList<RecoveredFile> dropFiles = new ArrayList<RecoveredFile>();

    /**
     * Target position in pixels for the end view, 30 dp on each axis; set in the pre-draw
     * listener, so both stay 0 until the first draw.
     */
    private int endViewX, endViewY;

    /**
     * Time in ms of the last message update from fileDidRecovered; 0 means none yet this run,
     * which recover resets before each run.
     */
    private long last_time = 0;

    /** Counts the runs, so that an earlier run's end timer ends no later run. */
    private volatile int runCount = 0;

    /**
     * Container the pay overlay is added to and removed from.
     */
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // The engine is obtained with the needFaking flag from LPConnect; setDelegate must follow
        // so file callbacks reach this activity.
        recovery = CHRecoveryManager.getInstance(this,
                LPConnect.getInstance(this).needFaking());
        recovery.setDelegate(this);

        startBtn = (ImageButton) findViewById(R.id.start_btn);
        startBtn.setOnClickListener(this);
        // Stays disabled until checkRecoveredFiles, called from onResume, picks the button's mode
        // and enables it.
        startBtn.setEnabled(false);

        checkFilesBtn = (Button) findViewById(R.id.check_file_btn);
        checkFilesBtn.setOnClickListener(this);

        messageView = (TextView) findViewById(R.id.message_view);
        messageTestView = (TextView) findViewById(R.id.test_view);
        animationStartView = (ImageView) findViewById(R.id.start_view);
        animationEndView = (ImageView) findViewById(R.id.end_view);

        // Keeps the empty list unless the shared map holds a non-empty images list; in that case
        // this activity works on that list object.
        if (Utils.getRecoveredFiles() != null
                && Utils.getRecoveredFiles().get("images") != null
                && Utils.getRecoveredFiles().get("images").size() > 0) {
            recoveredFiles = Utils.getRecoveredFiles().get("images");
        }

        rootView = (ViewGroup) findViewById(R.id.menu_content);

        updateUI();
    }

    /**
     * update ui components according to sizes of different resolution
     */
    private void updateUI() {
        // Waits for a layout pass because measured sizes are 0 before the view has been measured.
        ViewTreeObserver vto = messageTestView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Copies the measured size of the test view onto messageView, placed above the
                // start button, so the message box follows the layout's sizing on any resolution.
                int height = messageTestView.getMeasuredHeight();
                int width = messageTestView.getMeasuredWidth();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        width, height);
                lp.addRule(RelativeLayout.ABOVE, R.id.start_btn);
                messageView.setLayoutParams(lp);

                endViewX = Utils.dip2px(MenuActivity.this, 30);
                endViewY = Utils.dip2px(MenuActivity.this, 30);
                // Returning true lets the draw go on; the listener is never removed, so this runs
                // before every draw.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Stops the engine and the animation loop when the activity goes away in the middle of a
        // run.
        if (isRecovering) {
            recovery.interruptFileRecovery();
            stopAnimations();
            isRecovering = false;
        }

        super.onDestroy();
    }

    /**
     * True when the recovery folder holds files; then a start press deletes them instead of
     * starting a run.
     */
    private boolean shouldClear = false;

    /**
     * Picks the screen mode from the recovery folder: a missing or empty folder means recover
     * mode, anything else means clear mode. Both branches set the button image, message and count
     * label, and enable the start button.
     */
    private void checkRecoveredFiles() {

        File f = new File(CHRecoveryManager.getRecoveryPath(this));
        if (!f.exists()) {
            shouldClear = false;
        } else if (!Utils.isFolderEmpty(f)) {
            shouldClear = true;
        } else {
            shouldClear = false;
        }

        if (shouldClear) {
            startBtn.setImageResource(R.drawable.menu_clear_btn_bg_selector);
            startBtn.setEnabled(true);
            messageView
                    .setText("请先清除设备内置存储上("
                            + CHRecoveryManager.getRecoveryPath(this)
                            + ")已经恢复的文件，再重新恢复数据");
            messageView.setGravity(Gravity.CENTER_VERTICAL);
            // The label counts recoveredFiles, not the files on disk, so it reads 0 when the
            // folder holds files but the list is empty.
            checkFilesBtn.setText("已恢复图片" + recoveredFiles.size() + "张 >");
        } else {
            startBtn.setImageResource(R.drawable.recover_btn_bg_selector);
            startBtn.setEnabled(true);
            messageView
                    .setText( "友情提示：应用会自动检测并恢复SD卡中的丢失数据，您可以在"
                            + CHRecoveryManager.getRecoveryPath(this)
                            + "查看已恢复的文件，也可以将数据拷贝回SD卡或者电脑等其他设备上。");
            messageView.setGravity(Gravity.CENTER_VERTICAL);
            checkFilesBtn.setText("暂无恢复图片");
        }

    }

    /**
     * Asks for confirmation. On OK it deletes the whole recovery folder on the UI thread and puts
     * the screen back into recover mode; cancel leaves everything as it is.
     */
    private void deleteRecoveredFiles() {

        MessageDialog.Builder builder = new MessageDialog.Builder(this)
                .setTitle("提示")
                .setMessage(
                        "您确定要清除设备内置存储上已经恢复的文件吗？建议您在清除前先将需要保留的数据拷贝至SD卡或其他设备。")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                messageView
                                        .setText("正在删除设备内置存储上已恢复的文件，请稍候...");
                                messageView
                                        .setGravity(Gravity.CENTER_HORIZONTAL
                                                | Gravity.CENTER_VERTICAL);
                                startBtn.setEnabled(false);
                                Utils.delete(new File(CHRecoveryManager
                                        .getRecoveryPath(MenuActivity.this)));
                                Toast.makeText(MenuActivity.this,
                                        "已成功清除设备内置存储中已恢复的数据", Toast.LENGTH_SHORT)
                                        .show();
                                // The screen is reset right after the delete without rechecking
                                // the folder.
                                shouldClear = false;
                                // Emptying the list keeps the count label and the check-files
                                // button in step with the emptied folder.
                                recoveredFiles.clear();
                                messageView
                                        .setText("友情提示：应用会自动检测并恢复SD卡中的丢失数据，您可以在"
                                                + CHRecoveryManager
                                                        .getRecoveryPath(MenuActivity.this)
                                                + "查看已恢复的文件，也可以将数据拷贝回SD卡或者电脑等其他设备上。");
                                messageView.setGravity(Gravity.CENTER_VERTICAL);
                                startBtn.setImageResource(R.drawable.recover_btn_bg_selector);
                                startBtn.setEnabled(true);
                                checkFilesBtn.setText("暂无恢复图片");

                            }
                        }).setNegativeButton("取消", null);

        builder.create().show();

    }

    private View payLoadingView;

    /**
     * Dispatches on view id for the two buttons this activity registered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.check_file_btn:
            // Does nothing with no files; otherwise passes the list through Utils and opens the
            // file list for a result, and RESULT_OK then triggers checkRecoveredFiles.
            if (!recoveredFiles.isEmpty()) {
                Utils.setFiles(recoveredFiles);
                Intent intent = new Intent(this, FilesListActivity.class);
                intent.putExtra("type", "已恢复的图片");
                intent.putExtra("type_english", "images");
                startActivityForResult(intent, 0);
            }
            break;
        case R.id.start_btn:
            // While the offer system is on and the user is not pro, every start press shows the
            // pay overlay instead of any recovery action; the break skips the rest.
            if (LPConnect.getInstance(this).isOn()
                    && !CHUserDefaults.getInstance(this).isPro()) {

                // The overlay is inflated and wired once, then reused, so later presses only
                // re-attach it.
                if (payView == null) {
                    payView = LayoutInflater.from(this).inflate(
                            R.layout.dialog_pay, null);
                    // swallow touches so the views below the overlay stay inactive
                    payView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    Button buyBtn = (Button) payView.findViewById(R.id.buy_btn);
                    Button getBtn = (Button) payView.findViewById(R.id.get_btn);
                    ImageButton unlockBtn = (ImageButton) payView
                            .findViewById(R.id.unlock_btn);
                    buyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    getBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LPConnect.getInstance(MenuActivity.this)
                                    .showOfferDirect();
                        }
                    });

                    unlockBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Spending 50 points and marking pro lifts the pay gate for later
                            // presses; the overlay closes, but no run starts until the next press.
                            LPConnect.getInstance(MenuActivity.this).spend(50);
                            CHUserDefaults.getInstance(MenuActivity.this)
                                    .pro();
                            rootView.removeView(payView);
                        }
                    });

                    ImageButton closeBtn = (ImageButton) payView
                            .findViewById(R.id.close_btn);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootView.removeView(payView);
                        }
                    });
                }
                // Attaches the overlay only when it has no parent, refreshing its points text
                // first; addView throws for a view that already has a parent.
                if (payView.getParent() == null) {
                    updatePayView();
                    rootView.addView(payView);
                }
                break;
            }
            // A running recovery is stopped and ended at once; otherwise a folder with files is
            // offered for deletion, and otherwise a new run starts.
            if (isRecovering) {
                messageView.setText("正在停止数据恢复...");
                messageView.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                startBtn.setEnabled(false);
                // postEndRecover runs here directly; this run's timer also calls it again later
                // unless a newer run has raised runCount.
                recovery.interruptFileRecovery();
                postEndRecover();
            } else if (shouldClear) {

                deleteRecoveredFiles();

            } else {
                recover();
            }
            break;
        }
    }

    /**
     * Shown only when the offer system is on. The positive button opens an ad and the negative
     * button closes the activity; with the system off, only recover's toast appears.
     */
    private void notRooted() {

        if (LPConnect.getInstance(this).isOn()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您好，彩虹照片恢复只能运行在已经root的手机上，"
                    + "该手机未root，暂时无法恢复，" + "请先将该手机root。");
            builder.setPositiveButton("查看辅助工具",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            LPConnect.getInstance(MenuActivity.this)
                                    .showSlidingAd();

                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MenuActivity.this.finish();
                        }
                    });

            builder.create().show();

        }
    }

    /**
     * Skips the root check when needFaking is true; otherwise an unrooted device gets a toast and
     * the dialog, and no run starts.
     */
    private void recover() {

        if (!LPConnect.getInstance(this).needFaking()) {
            if (!Utils.isRooted()) {
                Toast.makeText(MenuActivity.this, R.string.message_not_rooted,
                        Toast.LENGTH_LONG).show();
                notRooted();
                return;
            }
        }

        // Resetting last_time makes the first kept file of this run update the message at once and
        // show the pop ad.
        last_time = 0;
        messageView.setText("数据恢复中...");
        messageView
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        preStartRecover();
        // The recovery call runs off the UI thread. The end screen follows 5 s after
        // recoverFileFromSDCard returns, via a Timer thread, unless a later run has started;
        // postEndRecover switches to the UI thread itself.
        final int thisRun = ++runCount;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocks this worker thread until the engine returns, either finished or
                // interrupted.
                recovery.recoverFileFromSDCard("jpg");
                // Example: if the engine returns at 10 s, postEndRecover runs at 15 s; if the user
                // started another run meanwhile, runCount is higher and the check fails.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (thisRun == runCount) {
                            postEndRecover();
                        }
                    }
                }, 5000);

            }
        }).start();

    }

    /**
     * Switches to stop mode and starts the animation chain. The end view slides to its target,
     * then a loop of fade-in, frame cycle and fly-out plays on the start view.
     */
    private void preStartRecover() {

        if (!recoveredFiles.isEmpty()) {
            recoveredFiles.clear();
        }

        startBtn.setImageResource(R.drawable.recover_stop_btn_bg_selector);
        isRecovering = true;

        checkFilesBtn.setVisibility(View.INVISIBLE);

        // Deltas from the view's layout position to the target; for example, with left 200 and
        // endViewX 60 the view moves by -140 px horizontally.
        endTranslateAnimation = new TranslateAnimation(0, endViewX
                - animationEndView.getLeft(), 0, endViewY
                - animationEndView.getTop());
        endTranslateAnimation.setDuration(1000);
        // Fill-after keeps the end view drawn at its target after the slide, since a view
        // animation does not move the layout position.
        endTranslateAnimation.setFillAfter(true);
        endTranslateAnimation
                .setInterpolator(new AccelerateDecelerateInterpolator());
        endTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A stop during the one-second slide leaves isRecovering false here, so the loop
                // is never set up.
                if (isRecovering) {
                    fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setDuration(1000);
                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (isRecovering) {
                                frameAnimation = (AnimationDrawable) getResources()
                                        .getDrawable(
                                                R.drawable.recover_animation);
                                animationStartView
                                        .setImageDrawable(frameAnimation);

                                frameAnimation.start();

                                // Sums every frame's duration to get one full cycle; for example,
                                // 10 frames of 100 ms give 1000 ms before the fly-out.
                                int duration = 0;
                                for (int i = 0; i < frameAnimation
                                        .getNumberOfFrames(); i++) {
                                    duration += frameAnimation.getDuration(i);
                                }
                                runnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // Flies the start view toward the target, offset 20 px
                                        // right and 10 px down, while it fades out over the same 2
                                        // s.
                                        TranslateAnimation startTranslateAnimation = new TranslateAnimation(
                                                0,
                                                endViewX
                                                        - animationStartView
                                                                .getLeft() + 20,
                                                0,
                                                endViewY
                                                        - animationStartView
                                                                .getTop() + 10);
                                        startTranslateAnimation
                                                .setDuration(2000);
                                        startTranslateAnimation
                                                .setInterpolator(new AccelerateDecelerateInterpolator());
                                        AlphaAnimation fadeOutAnimation = new AlphaAnimation(
                                                1.0f, 0.0f);
                                        fadeOutAnimation.setDuration(2000);
                                        // The argument makes both children use the set's
                                        // interpolator rather than their own.
                                        animationSet = new AnimationSet(true);

                                        animationSet
                                                .addAnimation(startTranslateAnimation);
                                        animationSet
                                                .addAnimation(fadeOutAnimation);
                                        animationSet
                                                .setAnimationListener(new Animation.AnimationListener() {

                                                    @Override
                                                    public void onAnimationStart(
                                                            Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(
                                                            Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(
                                                            Animation animation) {

                                                        // After a fly-out the frame cycle stops, the start
                                                        // view shows broke_photo_1 and the fade-in restarts,
                                                        // which begins the next pass.
                                                        if (isRecovering) {

                                                            if (frameAnimation != null) {
                                                                frameAnimation
                                                                        .stop();
                                                            }
                                                            animationStartView
                                                                    .setImageResource(R.drawable.broke_photo_1);
                                                            animationStartView
                                                                    .setVisibility(View.INVISIBLE);
                                                            animationStartView
                                                                    .startAnimation(fadeInAnimation);
                                                            animationStartView
                                                                    .setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                });
                                        animationStartView
                                                .startAnimation(animationSet);
                                    }
                                };
                                // Delays by one full frame cycle so the fly-out starts as the
                                // frames finish.
                                handler.postDelayed(runnable, duration);
                            }
                        }
                    });

                    // This reuses fadeInAnimation with its listener, and the set's end handler
                    // starts it again, so fade-in, frame cycle and fly-out repeat in a loop. Every
                    // step checks isRecovering first, which is the only thing that ends the loop.
                    animationStartView.startAnimation(fadeInAnimation);
                    animationStartView.setVisibility(View.VISIBLE);
                }
            }
        });
        animationEndView.startAnimation(endTranslateAnimation);

    }

    /**
     * Cancels every part of the loop and must run on the UI thread because it touches views. The
     * pending fly-out runnable is removed first so it cannot start a new set.
     */
    @SuppressLint("NewApi")
    private void stopAnimations() {
        handler.removeCallbacks(runnable);
        if (endTranslateAnimation != null) {
            endTranslateAnimation.cancel();
        }
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        if (animationSet != null) {
            animationSet.cancel();
        }
        // Detaches whatever the start view is playing, including animations not held in fields.
        animationStartView.clearAnimation();
        animationStartView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from the UI thread on a stop press or from a Timer thread. The flag change and file
     * deletion run on the caller's thread; all screen updates are posted to the UI thread.
     */
    private void postEndRecover() {

        this.isRecovering = false;
        // The engine's thread may still be adding to the drop list after a stop.
        synchronized (dropFiles) {
            for (RecoveredFile file : dropFiles) {
                // Deletes from disk each recovered file that classifyRecoveredFile put in the drop
                // list.
                new File(file.getPath()).delete();
            }
            dropFiles.clear();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String message = "数据恢复完成,总共为您恢复文件" + recoveredFiles.size()
                        + "个，存储在目录："
                        + CHRecoveryManager.getRecoveryPath(MenuActivity.this)
                        + "下";
                // Any kept file puts the screen into clear mode so the next press offers to delete
                // them; with none kept, the next press recovers again.
                if (recoveredFiles.size() > 0) {
                    message += "，您可以点击某类别文件并将其转存至SD卡。\n"
                            + "请先清除设备内置存储上已经恢复的文件，再重新恢复数据。";
                    startBtn.setImageResource(R.drawable.menu_clear_btn_bg_selector);
                    startBtn.setEnabled(true);
                    shouldClear = true;
                } else {
                    startBtn.setImageResource(R.drawable.recover_btn_bg_selector);
                    startBtn.setEnabled(true);
                    shouldClear = false;
                }
                messageView.setText(message);
                messageView.setGravity(Gravity.CENTER_VERTICAL);
                stopAnimations();

                TranslateAnimation translateAnimation = new TranslateAnimation(
                        endViewX - animationEndView.getLeft(), 0, endViewX
                                - animationEndView.getTop(), 0);
                translateAnimation.setDuration(1000);
                translateAnimation.setFillAfter(true);
                translateAnimation
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The check-files button reappears only when the return slide ends,
                        // showing the count of files kept in this run.
                        checkFilesBtn.setVisibility(View.VISIBLE);
                        checkFilesBtn.setText("已恢复图片" + recoveredFiles.size()
                                + "张 >");
                    }
                });
                animationEndView.startAnimation(translateAnimation);

            }
        });
    }

    @Override
    public void fileDidRecovered(final String file, String file_size) {
        if (!CHRecoveryManager.isEnoughMem()) {
            recovery.interruptFileRecovery();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageView.setText("设备内置存储已满，恢复终止，数据整理中...");
                    messageView.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL);
                    startBtn.setEnabled(false);
                }
            });
        }
        if (classifyRecoveredFile(file, file_size)) {
            long now_time = System.currentTimeMillis();
            // Limits message updates to one per 500 ms; files at 0, 200 and 600 ms after the first
            // give updates only at the first and at 600 ms.
            if (now_time - last_time >= 500) {

                // last_time is 0 only before the first shown file of a run, so the pop ad appears
                // at most once per run.
                if (last_time == 0) {
                    LPConnect.getInstance(this).showPopAd();
                }

                last_time = now_time;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText("成功恢复文件至：" + file);
                        messageView
                                .setGravity(Gravity.CENTER_VERTICAL);
                    }
                });
            }
        }

    }

    @Override
    public void smsDidRecovered(String sms_json) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            checkRecoveredFiles();
        }
    }

    /**
     * Keeps a file when its size string ends in MB, or ends in KB with a number above 15; "16 KB"
     * is kept, while "15KB" and "900 B" go to dropFiles. A KB number that is not a whole integer
     * makes parseInt throw NumberFormatException.
     */
    private boolean classifyRecoveredFile(String file, String file_size) {

        boolean isImage = false;
        if (file_size.endsWith("MB")
                || (file_size.endsWith("KB") && Integer.parseInt(file_size
                        .replace("KB", "").trim()) > 15)) {
            recoveredFiles.add(new RecoveredFile(file, file_size));
            isImage = true;
        }
        if (!isImage) {
            synchronized (dropFiles) {
                dropFiles.add(new RecoveredFile(file, file_size));
            }
        }
        return isImage;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for session tracking.
        MobclickAgent.onResume(this);

        if (!isRecovering) {
            checkRecoveredFiles();
            if (payView != null && payView.getParent() != null) {
                updatePayView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        if (payView != null && payView.getParent() != null) {
            rootView.removeView(payView);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The pay overlay, inflated on the first gated press; a non-null parent is how the code tells
     * it is showing.
     */
    private View payView;

    /**
     * Shows the unlock button once points reach 50, the amount the unlock button spends, and the
     * earn-points button otherwise; 49 points shows only the earn button.
     */
    private void updatePayView() {

        // This local shadows the messageView field and refers to the overlay's own text view.
        TextView messageView = (TextView) payView.findViewById(R.id.pay_message);
        Button buyBtn = (Button) payView.findViewById(R.id.buy_btn);
        Button getBtn = (Button) payView.findViewById(R.id.get_btn);

        ImageButton unlockBtn = (ImageButton) payView
                .findViewById(R.id.unlock_btn);

        int points = LPConnect.getInstance(this).getPoints();

        if (points >= 50) {
            String message = "照片恢复处于锁定状态，需要50积分可以解锁，您目前积分是" + points
                    + "积分，请点击解锁按钮，即可开始恢复照片了。";
            messageView.setText(message);
            unlockBtn.setVisibility(View.VISIBLE);
            getBtn.setVisibility(View.GONE);
        } else {
            String message = "解锁照片恢复需要50积分，您目前积分是" + points
                    + "积分，请下载应用免费获取积分。";
            messageView.setText(message);
            unlockBtn.setVisibility(View.GONE);
            getBtn.setVisibility(View.VISIBLE);
        }

    }
}
