/*
 * Abstract MIDlet base that drives the game: the lifecycle callbacks startApp, pauseApp and
 * destroyApp only set volatile flags, and run() reads them on each pass to start, resume, update
 * or exit the game. startApp starts run() once on its own thread. When Statics.USE_CALL_SERIALLY
 * is set, run() does one pass, queues the next through Display.callSerially and returns; otherwise
 * it loops on that thread until exit. Subclasses get app, key and pointer events and a logicUpdate
 * call with the elapsed milliseconds. The constructor stores the instance in a static so that
 * static helpers can reach it.
 */
package com.talriro.minigolfcommon.game;

import android.graphics.BitmapFactory;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class DChocMIDlet extends MIDlet implements java.lang.Runnable {

    public static final int APP_EVENT_PAUSE = 0;

    public static final int APP_EVENT_RESUME = 1;

    public static final int APP_EVENT_START = 2;

    public static final int APP_EVENT_EXIT = 3;

    public static final int APP_EVENT_SCREEN_SIZE_CHANGED = 4;

    public static final int APP_EVENT_ACTIVATE_LICENSE_MANAGER = 5;

    public static final int APP_EVENT_MOUSE_ENTERED = 5;

    public static final int APP_EVENT_MOUSE_EXITED = 6;

    public static final int APP_EVENT_ACTIVATE_CONTROLLER = 7;

    public static final int TOUCH_EVENT_PRESSED = 0;

    public static final int TOUCH_EVENT_RELEASED = 1;

    public static final int TOUCH_EVENT_DRAGGED = 2;

    public static final int TOUCH_INDEX_X = 0;

    public static final int TOUCH_INDEX_Y = 1;

    public static final int TOUCH_INDEX_EVENT = 2;

    public static final int TOUCH_INDEX_ID = 3;

    /**
     * Set by destroyApp; once true, run() stops calling logicUpdate and returns at the end of its
     * current pass.
     */
    protected volatile boolean m_exitApplication;

    public static final int LETTERBOX_TOP = 0;

    public static final int LETTERBOX_BOTTOM = 1;

    public static final int LETTERBOX_LEFT = 2;

    public static final int LETTERBOX_RIGHT = 3;

    /**
     * Static so it outlives the instance; resetState clears it, and the next run() pass then
     * reinitialises Toolkit and sends APP_EVENT_START again.
     */
    private static volatile boolean m_initialized = false;

    /**
     * True only after an unconditional destroyApp, which has already sent APP_EVENT_EXIT, so run()
     * then skips its own exit event and notifyDestroyed.
     */
    private volatile boolean m_beingDestroyed;

    private volatile boolean m_appStarted;

    private volatile boolean m_appPaused = false;

    /**
     * Set by startApp when it restarts after a pause, and consumed by the next run() pass, so the
     * resume event is sent from the loop's thread.
     */
    private volatile boolean m_resumeApplication;

    /**
     * Cleared under this object's lock when the callSerially chain stops and
     * Statics.SYNCHRONIZED_CALL_SERIALLY is set.
     */
    private volatile boolean m_callSeriallyCalled;

    private static BitmapFactory.Options _bmfOptions = null;

    private static final int DELTA_AVG_FRAME_COUNT = 8;

    /**
     * Must equal log2 of DELTA_AVG_FRAME_COUNT (8 = 1 << 3) so that a shift divides the sum into
     * the average; the ring index also wraps with a mask, which needs a power of two.
     */
    private static final int DELTA_AVG_FRAME_COUNT_SHIFT = 3;

    /**
     * Caps how much one slow frame can add to the averaged sum, though the raw value is still
     * stored in the table.
     */
    private static final int MAX_DELTA_TIME = 200;

    private static final int INITIAL_DELTA_TIME = 40;

    private long m_previousTime;

    private int m_currentDeltaTimeTableIndex;

    /**
     * Ring of the last eight raw frame times; m_cumulativeDeltaTime holds the sum of the same
     * samples, each capped at MAX_DELTA_TIME.
     */
    private int[] m_deltaTimeTable;

    private int m_cumulativeDeltaTime;

    public abstract void appEventOccurred(int appEventId);

    public abstract void doDraw(GraphicsGL g);

    public abstract void keyEventOccurred(int keyEventId, int keyCode);

    public abstract void logicUpdate(int timeElapsed);

    public abstract void pointerEventOccurred(int pointerEventId, int x, int y);

    public abstract String[][] getHighscoreTables();

    public abstract String getFormattedScore(int score, int seconds, int variant);

    public static boolean openBrowser(String url) {
        return false;
    }

    private static Thread sm_mainLoop;

    private static DChocMIDlet sm_instance;

    /**
     * Registers the singleton before Toolkit.create runs.
     */
    protected DChocMIDlet() {
        sm_instance = this;

        Toolkit.create(this);
    }

    public IMenu getNewMenuObject(){
        return new MenuObject();
    }

    public void doPostDraw(GraphicsGL g) {
        //Default empty
    }

    /**
     * Sound is cleaned up and the exit flag raised first; an unconditional destroy then sends
     * APP_EVENT_EXIT and joins the loop thread, which returns at the end of its pass because
     * m_exitApplication is set.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        SoundManager.getInstance().cleanup();

        m_beingDestroyed = unconditional;

        m_exitApplication = true;

        if (unconditional) {
            appEventOccurred(APP_EVENT_EXIT);
            try {
                if (sm_mainLoop != null) {
                    sm_mainLoop.join();
                    sm_mainLoop = null;
                }
            }
            catch (Exception e) {
            }
        }

        if (sm_instance != null) {
            // Clear static reference to this class
            sm_instance = null;
        }

        // Engine and resource state are torn down only if graphics were loaded.
        if (GLRenderer.isGraphicsLoaded()) {
            resetState();
        }
    }

    protected void resetState() {
        m_initialized = false;
        iWrapper.resetState();
        GameEngine.deInitEngine();
        MenusWindowsManager.forceRootToNull();
        ResourceManager.cleanup();
        GLRenderer.clearResourceObservers();
    }

    public void touchEventOccurred(int[][] events, int[] eventIndices) {

    }

    /**
     * The guard sends the pause event once per pause; m_appPaused stays true until run() handles a
     * resume.
     */
    protected void pauseApp() {

        if ( !m_appPaused ) {
            appEventOccurred(APP_EVENT_PAUSE);
            Toolkit.toolkitEventOccurred(APP_EVENT_PAUSE);
            m_appPaused = true;
        }
    }

    /**
     * Fills all eight slots with 40 ms and sets the sum to 40 << 3 = 320, so the first average is
     * 40 and doesn't start from zero.
     */
    protected void resetTimer() {
        m_previousTime = System.currentTimeMillis();

        m_currentDeltaTimeTableIndex = 0;

        if ( m_deltaTimeTable == null ) {
            m_deltaTimeTable = new int[DELTA_AVG_FRAME_COUNT];
        }

        for ( int i = 0; i < DELTA_AVG_FRAME_COUNT; ++i ) {
            m_deltaTimeTable[i] = INITIAL_DELTA_TIME;
        }

        m_cumulativeDeltaTime = INITIAL_DELTA_TIME << DELTA_AVG_FRAME_COUNT_SHIFT;
    }

    /**
     * Returns the moving average of the last eight frames, keeping the sum in step by removing the
     * capped oldest sample and adding the capped new one; e.g. all slots at 40 and sum 320, a 1000
     * ms frame removes 40 and adds 200, giving 480 and a result of 60.
     */
    protected int updateTimer() {
        long newTime = System.currentTimeMillis();

        int dtime = (int)(newTime - m_previousTime);

        m_previousTime = newTime;

        m_cumulativeDeltaTime -= Math.min(m_deltaTimeTable[m_currentDeltaTimeTableIndex], MAX_DELTA_TIME);
        m_cumulativeDeltaTime += Math.min(dtime, MAX_DELTA_TIME);

        // The raw value is stored, and it is capped again when it is later removed, so the amount
        // removed matches the amount that was added.
        m_deltaTimeTable[m_currentDeltaTimeTableIndex] = dtime;

        m_currentDeltaTimeTableIndex = (m_currentDeltaTimeTableIndex + 1) & (DELTA_AVG_FRAME_COUNT - 1);

        return m_cumulativeDeltaTime >> DELTA_AVG_FRAME_COUNT_SHIFT;
    }

    /**
     * The most recent raw, uncapped frame time; an index of 0 wraps back to slot 7.
     */
    public int getRealDeltaTime() {
        int index = m_currentDeltaTimeTableIndex - 1;
        return m_deltaTimeTable[index < 0 ? DELTA_AVG_FRAME_COUNT - 1 : index];
    }

    /**
     * The shared bitmap decode options are created once and kept across restarts; the rest of the
     * method either flags a resume or does the first-start setup.
     */
    protected void startApp() throws MIDletStateChangeException {


        if (_bmfOptions == null){
            _bmfOptions = new BitmapFactory.Options();
            _bmfOptions.inTempStorage = new byte[16384];
            _bmfOptions.inInputShareable = true;
            _bmfOptions.inPurgeable = true;
        }

        resetTimer();

        m_previousTime = System.currentTimeMillis();

        if (m_appStarted && m_appPaused ) {
            m_resumeApplication = true;
            // In callSerially mode no pass is scheduled while paused, so schedule one to resume.
            if (Statics.USE_CALL_SERIALLY) {
                // The runnable is queued again so that run() can pick up m_resumeApplication.
                Display.getDisplay(this).callSerially(this);
            }
        }
        else if ( !m_appStarted ) {

            Toolkit.setVisible(true);

            iWrapper.initialize();

            // The loop thread is created only once; the static reference is cleared only after
            // destroyApp joins it.
            if ( sm_mainLoop == null ) {
                sm_mainLoop = new Thread(this);
                sm_mainLoop.start();
            }

            m_appStarted = true;
            m_appPaused = false;
        }
    }

    public static void skipTimer() {
    }

    public void run() {
        while (true) {

            try {

                // True on the first pass, and again after resetState has cleared the static flag.
                if ( !m_initialized ) {

                    m_deltaTimeTable = new int[DELTA_AVG_FRAME_COUNT];

                    resetTimer();

                    Toolkit.initialize();

                    appEventOccurred(APP_EVENT_START);

                    m_initialized = true;

                    m_previousTime = System.currentTimeMillis();
                }

                if (m_resumeApplication) {
                    appEventOccurred(APP_EVENT_RESUME);
                    Toolkit.toolkitEventOccurred(APP_EVENT_RESUME);
                    m_appPaused = false;
                    m_resumeApplication = false;
                    Toolkit.doRepaint();
                }

                if ( !m_appPaused && !m_exitApplication ) {

                    final long currTime = System.currentTimeMillis();

                    // Uses the raw elapsed time since the last pass, not the averaged value from
                    // updateTimer.
                    final int dtime = (int)(currTime - m_previousTime);

                    m_previousTime = currTime;

                    logicUpdate(dtime);

                    Toolkit.toolkitEventOccurred(2);

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {

                // The next pass is queued only while the app is running; when paused or exiting
                // the chain stops, and startApp queues it again on resume.
                if(Statics.USE_CALL_SERIALLY) {
                    if ( !m_exitApplication && !m_appPaused ) {
                        try {
                            Display.getDisplay(this).callSerially(this);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(Statics.SYNCHRONIZED_CALL_SERIALLY) {
                        synchronized (this) {
                            m_callSeriallyCalled = false;
                            // Notify this class that callSerially is not active any more.
                        }
                    }
                }
            }

            // Without callSerially this thread keeps running the update loop itself
            if(Statics.USE_CALL_SERIALLY || m_exitApplication) {
                // An exit requested without an unconditional destroy is finished here: sound is
                // muted, APP_EVENT_EXIT is sent and the platform is told the MIDlet is destroyed.
                if (m_exitApplication && !m_beingDestroyed) {
                    if (Statics.USE_SOUND) {
                        SoundManager.getInstance().setMusicEnabled(false);
                        SoundManager.getInstance().setSoundsEnabled(false);
                    }
                    appEventOccurred(APP_EVENT_EXIT);
                    notifyDestroyed();
                }
                // In callSerially mode this thread ends after its pass, and Display runs the later
                // passes.
                return;
            }
        }
    }

    /**
     * Relies on sm_instance, which the constructor sets and destroyApp clears.
     */
    public static void setCurrent(Displayable d) {
        Display.getDisplay(sm_instance).setCurrent(d);
    }
    public static DChocMIDlet getInstance() {
        return sm_instance;
    }

    public static boolean isInitialised(){
        return m_initialized;
    }

    public String getApplicationID() {
        return Statics.APPLICATION_ID;
    }

    public String getApplicationName() {
        return Toolkit.getText(2);
    }

    /**
     * Returns null until startApp has run for the first time.
     */
    public static BitmapFactory.Options GetBmpFactoryOptions() {
        return _bmfOptions;
    }
}
