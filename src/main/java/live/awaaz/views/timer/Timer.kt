/*
 * Runs a background message thread that takes progress and story-complete messages and relays them
 * to main-thread callbacks. start() creates the thread and its handler. makeNotifier() then wraps
 * that handler in a Messenger inside a Parcelable Notifier, so the Notifier can be passed through
 * a Parcel. The Notifier's sends arrive in handleMessage on the timer thread. That method reposts
 * each one to the main looper, where callbacks is read when the posted block runs. destroy() quits
 * the thread.
 */
package live.awaaz.views.timer

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcel
import android.os.Parcelable

class Timer {

    companion object {
        private val MESSAGE_NOTIFY_PROGRESS = 1
        private val MESSAGE_NOTIFY_STORY_COMPLETE = 2
    }

    private var mTimerThread: HandlerThread = HandlerThread("TimerThread")
    private var mTimerThreadHandler: Handler? = null
    /**
     * Callbacks are always invoked through this handler, so implementations run on the main
     * thread.
     */
    private val mMainThreadHandler: Handler

    var callbacks: Callbacks? = null

    constructor() {
        mMainThreadHandler = Handler(Looper.getMainLooper())
    }

    fun start() {
        // getLooper() returns null until the thread is running, so a second call to start() while
        // it runs skips the start and keeps the existing handler.
        if (mTimerThread.looper == null) {
            mTimerThread.start()
            // Must exist before makeNotifier() is called, since the Messenger is built from this
            // handler.
            mTimerThreadHandler = Handler(
                mTimerThread.looper
            ) { handleMessage(it) }
        }
    }

    private fun handleMessage(msg: Message): Boolean {

        val percentage = msg.arg1
        val index = msg.arg2

        when (msg.what) {

            MESSAGE_NOTIFY_PROGRESS -> {

                mMainThreadHandler.post { callbacks?.onProgress(percentage, index) }
            }

            MESSAGE_NOTIFY_STORY_COMPLETE -> {


                mMainThreadHandler.post { callbacks?.onStoryComplete() }
            }
        }

        // Returning false lets Handler fall through to its own handleMessage after this callback.
        return false
    }

    fun destroy() {

        mTimerThread.quit()
    }

    fun makeNotifier() : Notifier {

        val notifier = Notifier()
        notifier.timerMessenger = Messenger(mTimerThreadHandler)

        return notifier
    }

    interface Callbacks {

        fun onProgress(progress: Int, index: Int)

        fun onStoryComplete()
    }

    class Notifier : Parcelable {

        /**
         * Null until set or read from a Parcel, in which case each notify call sends nothing.
         */
        var timerMessenger : Messenger? = null

        constructor()

        constructor(parcel: Parcel) : this() {
            timerMessenger = parcel.readParcelable(Messenger::class.java.classLoader)
        }

        fun notifyProgress(progress: Int, index: Int) {

            val message = Message()
            message.what = MESSAGE_NOTIFY_PROGRESS
            // Progress travels in arg1 and the index in arg2, matching how handleMessage reads
            // them.
            message.arg1 = progress
            message.arg2 = index

            try {
                timerMessenger?.send(message)
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
        }

        fun notifyStoryComplete() {

            val message = Message()
            message.what = MESSAGE_NOTIFY_STORY_COMPLETE
            try {
                timerMessenger?.send(message)
            } catch (ignored: Throwable) {
                ignored.printStackTrace()
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(timerMessenger, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Notifier> {
            override fun createFromParcel(parcel: Parcel): Notifier {
                return Notifier(parcel)
            }

            override fun newArray(size: Int): Array<Notifier?> {
                return arrayOfNulls(size)
            }
        }
    }
}
