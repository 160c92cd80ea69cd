/*
 * Shows a maintenance popup built from a MaintenanceModel and turns the user's choice into an
 * exit, a URL launch, a timeout or a plain dismissal. The constructor stores the model in a
 * ViewModel on the host activity and builds the dialog. Button, cancel and timer callbacks only
 * set the shared action and url fields; the dismiss listener then passes them to
 * executeButtonAction. ConfigurationImpl.exitEventEnabled decides whether a choice goes to the
 * OnDismissListener or ends the app through Android.finish(). Callers construct the object and
 * then call show(); onConfigurationChanged rebuilds and reshows the dialog.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.dialog.HivePopupDialog

class MaintenanceDialog(activity: Activity, maintenanceModel: MaintenanceModel, private val listener: OnDismissListener) {

    /**
     * Adds a callback that carries the action that closed the dialog; plain onDismiss is used only
     * for DONE.
     */
    interface OnDismissListener : DialogInterface.OnDismissListener {
        fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceActionType)
    }

    /**
     * Input for one popup. action and url are the defaults kept by buttons that set nothing. A
     * remainingTime above zero starts a countdown. startDate and endDate are shown only when both
     * are non-blank.
     */
    class MaintenanceModel(
        val title: String,
        val message: String,
        val htmlMessage:String? = null,
        val button: String,
        val action: MaintenanceActionType,
        val url: String,
        val remainingTime: Int,
        val customerButton: String = "",
        val customerLink: String = "",
        val startDate:String = "",
        val endDate:String = "",
        val exButtons:List<MaintenanceExtraButton>? = null,
        val dialogType: MaintenanceDialogType = MaintenanceDialogType.UNDEFINED,
    ) {
    }

    class MaintenanceExtraButton(var action: MaintenanceActionType?, var url:String, var button:String) {
    }

    /**
     * The cancel listener compares these values and keeps the largest, so DONE outranks EXIT, and
     * EXIT outranks OPEN_URL and TIMEOVER.
     */
    enum class MaintenanceActionType(val value: Int) {
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        fun getStringValue(): String {
            return value.toString()
        }

        companion object {
            /**
             * Maps a raw code back to an action; -1 and any unknown code give null rather than
             * UNDEFINED, so callers need their own fallback.
             */
            fun findValue(value: Int): MaintenanceActionType? {
                when (value) {
                    TIMEOVER.value -> return TIMEOVER
                    OPEN_URL.value -> return OPEN_URL
                    EXIT.value -> return EXIT
                    DONE.value -> return DONE
                }
                return null
            }
        }
    }

    enum class MaintenanceDialogType(val value: Int) {
        UNDEFINED(-1),
        DEFAULT(0),
        BLACKLIST(1);

        fun getStringValue():String {
            return value.toString()
        }

        companion object {
            /**
             * Like the action lookup, -1 and unknown codes give null, not UNDEFINED.
             */
            fun findValue(value:Int):MaintenanceDialogType? {
                when(value) {
                    DEFAULT.value -> return DEFAULT
                    BLACKLIST.value -> return BLACKLIST
                }
                return null
            }
        }
    }

    /**
     * Both are set in init through setMaintenanceDialog; if init throws they stay uninitialized,
     * which is why the public methods check isInitialized.
     */
    private lateinit var maintenanceDialog: AuthMaintenancePopupDialog
    private lateinit var maintenanceViewModel: MaintenanceViewModel

    /**
     * The action and url chosen so far: reset from the model on each build, overwritten by button
     * and cancel callbacks, and read by the dismiss listener.
     */
    private var action: MaintenanceActionType = MaintenanceActionType.DONE
    private var url: String? = null

    init {
        try {
            // The ViewModel key is the model's toString(); MaintenanceModel does not override it,
            // so each model instance gets its own entry in the activity's ViewModel store.
            val viewModelFactory = MaintenanceViewModel.Factory(maintenanceModel)
            // The cast throws for an activity that is not an AppCompatActivity; the catch logs it
            // and leaves the dialog unbuilt.
            maintenanceViewModel = ViewModelProvider(
                activity as AppCompatActivity, viewModelFactory
            )[maintenanceModel.toString(), MaintenanceViewModel::class.java]

            setMaintenanceDialog(activity, listener)
        } catch (e: Throwable) {
            LoggerImpl.w("[MaintenanceDialog] init exception: " + e.message)
        }
    }

    /**
     * Carries out the final action after dismissal. For TIMEOVER, OPEN_URL, EXIT and UNDEFINED,
     * when exit events are enabled and a listener exists, it clears AuthImpl and AuthV4Impl memory
     * and reports the action. Otherwise OPEN_URL, EXIT and UNDEFINED end the app with
     * Android.finish(), while TIMEOVER leaves finishing to the timer observer.
     */
    private fun executeButtonAction(
        activity: Activity,
        actionType: MaintenanceActionType,
        url: String?,
        listener: OnDismissListener?
    ) {
        LoggerImpl.w("[MaintenanceDialog] executeButtonAction - actionType : $actionType")
        when (actionType) {
            MaintenanceActionType.TIMEOVER -> {
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(
                        maintenanceDialog,
                        MaintenanceActionType.TIMEOVER
                    )
                }
            }
            MaintenanceActionType.OPEN_URL -> {
                // The link opens before the exit handling, so OPEN_URL both launches the browser
                // and then reports or finishes; a blank url skips only the launch.
                if (!url.isNullOrBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // NEW_TASK starts the viewer in its own task, apart from the app's task, which
                    // Android.finish() may close right after.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivityCatching(intent) {
                        it.printStackTrace()
                    }
                }

                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(
                        maintenanceDialog,
                        MaintenanceActionType.OPEN_URL
                    )
                } else {
                    Android.finish()
                }
            }
            MaintenanceActionType.EXIT -> {
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(
                        maintenanceDialog,
                        MaintenanceActionType.EXIT
                    )
                } else {
                    Android.finish()
                }
            }
            // DONE is the only case that calls plain onDismiss, with no memory reset and no
            // finish.
            MaintenanceActionType.DONE -> listener?.onDismiss(maintenanceDialog)
            else -> {
                // UNDEFINED ends up here and is reported as EXIT.
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(
                        maintenanceDialog,
                        MaintenanceActionType.EXIT
                    )
                } else {
                    Android.finish()
                }
            }
        }
    }

    /**
     * Reads the model from the ViewModel, not from the constructor argument, so a rebuild after
     * rotation uses the same stored model and countdown. The model's action and url are loaded
     * first, before any button can change them.
     */
    private fun setMaintenanceDialog(
        activity: Activity,
        listener: OnDismissListener
    ) {

        val maintenanceModel = maintenanceViewModel.maintenanceModel

        action = maintenanceModel.action
        url = maintenanceModel.url

        val builder = AuthMaintenancePopupDialog.Builder(activity)
        val strBuffer = StringBuffer()
        // The range is shown only when both dates are non-blank; with startDate S, endDate E and
        // message M, the text is S - E, then a blank line, then M.
        if(maintenanceModel.startDate.isNotBlank() && maintenanceModel.endDate.isNotBlank()) {
            strBuffer.append(maintenanceModel.startDate)
                .append(" - ")
                .append(maintenanceModel.endDate)
                .append("\n\n")
                .append(maintenanceModel.message)
        } else {
            strBuffer.append(maintenanceModel.message)
        }

        builder.setTitle(maintenanceModel.title)
        builder.setMessage(strBuffer.toString())

        // The countdown runs only when the stored time is above zero and the dialog is not
        // BLACKLIST; a null or zero value shows no timer.
        maintenanceViewModel.remainingTime.value?.let { remainingTime ->
            if (remainingTime > 0 && maintenanceModel.dialogType != MaintenanceDialogType.BLACKLIST) {
                builder.setTimer(remainingTime)
                maintenanceViewModel.updateRemainingTime()

                maintenanceViewModel.remainingTime.observe(
                    activity as AppCompatActivity
                ) { seconds ->
                    if (seconds < 0) {
                        //exit app
                        action = MaintenanceActionType.TIMEOVER
                        // Dismissing here triggers the dismiss listener set below, which runs
                        // executeButtonAction with TIMEOVER; that path never finishes the app, so
                        // the check below does it when exit events are off.
                        maintenanceDialog.dismiss()
                        if (!ConfigurationImpl.exitEventEnabled) {
                            Android.finish()
                        }
                    } else if (::maintenanceDialog.isInitialized) {
                        // An active activity gets the current value at once, before create() below.
                        maintenanceDialog.setRemainingTime(seconds)
                    }
                }
            }
        }

        if(maintenanceModel.dialogType == MaintenanceDialogType.BLACKLIST) {
            builder.setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.BLACKLIST)
            // For BLACKLIST, setMessage is called a second time with the HTML text, when present,
            // after the date-prefixed text.
            if(!maintenanceModel.htmlMessage.isNullOrBlank()) builder.setMessage(maintenanceModel.htmlMessage)
        }

        // CS정책에 따른 버튼 셋팅
        if (maintenanceModel.customerButton.isNotBlank() && maintenanceModel.customerLink.isNotBlank()) {
            // CS정책이 존재할 경우 CS정책이 우선
            builder.setSubButton(maintenanceModel.customerButton) {
                //고객센터
                action = MaintenanceActionType.OPEN_URL
                // The customer button switches to OPEN_URL with customerLink; the main button
                // beside it sets nothing, so it keeps the model's action and url.
                url = maintenanceModel.customerLink
            }
            builder.setMainButton(maintenanceModel.button) {
                //exit
            }
        } else {
            // EX버튼 처리
            if(maintenanceModel.exButtons.isNullOrEmpty()) {
                // 기존 버튼 액션 처리
                if(maintenanceModel.action == MaintenanceActionType.DONE) {
                    // close버튼처리
                    builder.setCloseButton(maintenanceModel.button){
                        //exit
                    }
                }else {
                    // With no extra buttons, the single button keeps the model's action and url;
                    // DONE shows it as a close button, and any other action as the main button.
                    builder.setMainButton(maintenanceModel.button) {
                        //exit
                    }
                }
            }else{
                // EX 버튼 액션 처리
                maintenanceModel.exButtons.let {
                    // Layout by count: with one button it is the main button; with two, the first
                    // is the sub button and the second the main; with three, the first two are sub
                    // buttons and the third is the main. A first button whose action is DONE
                    // becomes the close button instead. A null action in any extra button falls
                    // back to DONE.
                    if(it.isNotEmpty()) {
                        if(it[0].action == MaintenanceActionType.DONE) {
                            builder.setCloseButton(it[0].button){
                                action = it[0].action ?: MaintenanceActionType.DONE
                                url = it[0].url
                            }
                        }else {
                            if(it.size == 2) {
                                builder.setSubButton(it[0].button) {
                                    action = it[0].action ?: MaintenanceActionType.DONE
                                    url = it[0].url
                                }
                            }else if( it.size == 1) {
                                builder.setMainButton(it[0].button) {
                                    action = it[0].action ?: MaintenanceActionType.DONE
                                    url = it[0].url
                                }
                            }
                        }
                    }
                    if(it.size >=2){
                        if(it.size == 3) {
                            builder.setSubButton(it[1].button){
                                action = it[1].action ?: MaintenanceActionType.DONE
                                url = it[1].url
                            }
                        }else {
                            builder.setMainButton(it[1].button) {
                                action = it[1].action ?: MaintenanceActionType.DONE
                                url = it[1].url
                            }
                        }
                    }
                    if(it.size == 3){
                        builder.setMainButton(it[2].button){
                            action = it[2].action ?: MaintenanceActionType.DONE
                            url = it[2].url
                        }
                    }
                }
            }
        }

        // On cancel, action is raised to the largest value among EXIT and the extra buttons'
        // actions. Example: action OPEN_URL(1) with extra actions OPEN_URL and DONE gives DONE(3),
        // so cancelling closes without exiting; with no extra buttons it gives EXIT(2).
        builder.setCancelListener {
            LoggerImpl.d("maintenanceDialog", "=== onCancel ===")

            var resultAction = MaintenanceActionType.EXIT

            maintenanceModel.exButtons?.let {
                it.forEach { exButton ->
                    exButton.action?.let { buttonAction ->
                        if (resultAction.value < buttonAction.value) {
                            resultAction = buttonAction
                        }
                    }
                }
            }

            if (action.value < resultAction.value) {
                action = resultAction
            }

        }

        // The chosen action and url take effect only here; they are read at dismissal, so
        // whichever callback set them last wins.
        builder.setDismissListener {
            LoggerImpl.d("maintenanceDialog", "=== onDismiss ===")
            executeButtonAction(activity, action, url, listener)
        }

        // On a rebuild this replaces the old dialog, which onConfigurationChanged has already
        // dismissed with its listener cleared.
        maintenanceDialog = builder.create()
    }

    fun dismiss() {
        // Does nothing if init failed before the dialog was built.
        if (::maintenanceDialog.isInitialized) {
            maintenanceDialog.dismiss()
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // The old dialog's dismiss listener is cleared first so rebuilding does not run
        // executeButtonAction. The rebuild reloads action and url from the model, so a choice made
        // before rotation is dropped. With no dialog, init failed and there is nothing to rebuild.
        if (!::maintenanceDialog.isInitialized) return
        maintenanceDialog.setOnDismissListener(null)
        maintenanceDialog.dismiss()

        // The listener from the constructor is reused, so the rebuilt dialog reports to the same
        // receiver.
        setMaintenanceDialog(activity, listener)

        show()
    }

    fun show() {
        // Posting to the main looper lets show() be called from any thread. The dialog may not
        // exist if init failed.
        Handler(Looper.getMainLooper()).post {
            if (::maintenanceDialog.isInitialized) maintenanceDialog.show()
        }
    }
}
