/*
 * Runs as a started service that texts students through the device's SMS manager and shows one
 * progress notification while doing so. onStartCommand reads the intent extras and loads either
 * the attendance records for a class and date, or the students of one class or of all classes. It
 * then sends one message per recipient who has a phone number. A dynamically registered receiver
 * gets each sent result and calls updateProgress, which the loop also calls directly for
 * recipients with no number, so each recipient advances the shared counter. When the counter
 * equals the recipient count, the notification switches to a failure summary and the service stops
 * itself; onDestroy then unregisters the receiver.
 */
package com.belmelin.schoolmanagementsystem.commons;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;

import java.util.ArrayList;

/**
 *
 * use to send list of numbers and message to the messagingManager
 * keep the user posted with the notification of what is happing with messages
 * Tracking is done by the user by observing how many messages are send and left
 * to send
 *
 */
public class SMSSendService extends Service {
    private Context context = null;
    private NotificationCompat.Builder builder = null;
    private NotificationManager notificationManager = null;
    /**
     * This counts send errors plus recipients with no number, while noNumber counts only the
     * latter. The summary's failed figure therefore always includes noNumber.
     */
    private int failed = 0;
    /**
     * This is the number of recipients processed so far. It is compared with the list size to
     * detect completion.
     */
    private int incr = 0;
    /**
     * A fixed notification id means every notify call replaces the same notification instead of
     * adding a new one.
     */
    private int progressId = 100;
    private String SENT = "SMS_SENT";
    private String DELIVERED = "SMS_DELIVERED";
    private String message;
    private MySharedPreferences preferences = null;
    private String instName;
    private boolean isAttendance = false;
    private ArrayList<Attendance> smsAttendanceStudents;
    private ArrayList<Students> smsStudents;
    private int noNumber = 0;
    private IntentFilter filter;

    /**
     * Only sent reports change the counters; delivery reports are matched but have no effect.
     */
    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SENT.equals(intent.getAction())) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:

                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        failed++;
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        failed++;
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        failed++;
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        failed++;
                        break;
                }
                // Each message is counted once, on its sent report, whatever the result code.
                updateProgress();
            } else if (DELIVERED.equals(intent.getAction())) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
            }
        }
    };

    public SMSSendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so this service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        context = getApplicationContext();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            preferences = new MySharedPreferences(SMSSendService.this);
            instName = preferences.checkStringPrefs(AppConstants.PREFS_INSTITUTION_NAME, "");

            filter = new IntentFilter(SENT);
            filter.addAction(DELIVERED);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(this);
            builder.setContentTitle("Sending Message");
            builder.setSmallIcon(R.mipmap.app_icon);

            // The receiver is registered before any message is sent, so no early sent report is
            // missed. It is also registered before the empty-list checks, whose stopSelf leads to
            // onDestroy unregistering it.
            registerReceiver(sendReceiver, filter);

            // Attendance mode needs the date string, classId and one of the present, absent or all
            // flags, checked in that order. With none set, the list stays empty and the service
            // stops.
            if (intent.getBooleanExtra(AppConstants.SERVICE_FOR_ATTENDANCE_TAG, false)) {
                isAttendance = true;
                String date = intent.getStringExtra("date");
                AttendanceController attendanceController = new AttendanceController(SMSSendService.this);
                int classId = intent.getIntExtra("classId", 0);

                smsAttendanceStudents = new ArrayList<>();

                if (intent.getBooleanExtra("present", false)) {
                    // The date string is parsed for the query but inserted unchanged into the
                    // message text.
                    smsAttendanceStudents.addAll(attendanceController.getPresentOrAbsent(classId, AppUtils.stringToDate(date), true));
                } else if (intent.getBooleanExtra("absent", false)) {
                    smsAttendanceStudents.addAll(attendanceController.getPresentOrAbsent(classId, AppUtils.stringToDate(date), false));
                } else if (intent.getBooleanExtra("all", false)) {
                    smsAttendanceStudents.addAll(attendanceController.getMarkedStudents(AppUtils.stringToDate(date), classId));
                }

                // stopSelf only requests the stop, so the method returns before a progress
                // notification is posted that nothing would update or clear.
                if (smsAttendanceStudents.isEmpty()) {
                    stopSelf();
                    return Service.START_NOT_STICKY;
                }

                // The bar starts at 0 of the recipient count. It only appears once a notification
                // is posted, either by updateProgress or after the loop.
                builder.setProgress(smsAttendanceStudents.size(), incr, false);
                builder.setContentText(incr + "/" + smsAttendanceStudents.size());

                for (Attendance attendance : smsAttendanceStudents) {
                    // A blank number sends nothing and never gets a sent report, so it is counted
                    // here as both failed and no-number and advanced directly. Example: with 3
                    // records where one is blank, the loop moves incr to 1 and the two sent
                    // reports bring it to 3. The summary then shows at least Failed 1 and No
                    // Numbers 1.
                    if (!attendance.getStudent().getStdCell().isEmpty()) {
                        if (attendance.isPresent()) {
                            sendSMS(attendance.getId(), attendance.getStudent().getStdCell(), attendance.getStudent().getStdName() + " is PRESENT on " + date + "\n" + instName);
                        } else {
                            sendSMS(attendance.getId(), attendance.getStudent().getStdCell(), attendance.getStudent().getStdName() + " is ABSENT on " + date + "\n" + instName);
                        }
                    } else {
                        noNumber++;
                        failed++;
                        updateProgress();
                    }
                }
            } else {
                message = intent.getStringExtra("msg");
                message += "\n" + instName;

                smsStudents = new ArrayList<>();
                StudentsController studentsController = new StudentsController(SMSSendService.this);
                // class id 0 means all students
                if (intent.getIntExtra("classId", -1) == 0) {
                    smsStudents.addAll(studentsController.getStudents());
                } else {
                    smsStudents.addAll(studentsController.getOnEqual("classId", "" + intent.getIntExtra("classId", -1)));
                }

                if (smsStudents.isEmpty()) {
                    stopSelf();
                    return Service.START_NOT_STICKY;
                }

                builder.setProgress(smsStudents.size(), incr, false);
                builder.setContentText(incr + "/" + smsStudents.size());

                for (Students students : smsStudents) {
                    if (!students.getStdCell().isEmpty()) {
                        sendSMS(students.getId(), students.getStdCell(), message);
                    } else {
                        noNumber++;
                        failed++;
                        updateProgress();
                    }
                }
            }

            // If every recipient lacked a number, updateProgress has already switched the builder
            // to the summary and stopped the service. In that case this call reposts the same
            // summary.
            notificationManager.notify(progressId, builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted batch is not resumed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendReceiver);
    }

    private void sendSMS(int id, String phoneNumber, String message) {
        // FLAG_CANCEL_CURRENT, with the record id as request code, replaces any pending intent
        // that has the same action and id. The sent and delivered intents share the id but differ
        // in action, so they stay separate.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, id, new Intent(
                SENT), PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, id,
                new Intent(DELIVERED), PendingIntent.FLAG_CANCEL_CURRENT);

        SmsManager sms = SmsManager.getDefault();

        // The null argument selects the default service centre. sentPI fires once the outcome is
        // known, and the receiver turns that into a progress step.
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    private void updateProgress() {
        // incr rises by one per call, so the summary branch runs on the call where incr equals the
        // recipient count.
        incr++;
        if (isAttendance) {
            if (incr != smsAttendanceStudents.size()) {
                builder.setProgress(smsAttendanceStudents.size(), incr, false);
                builder.setContentText(incr + "/" + smsAttendanceStudents.size());
                notificationManager.notify(progressId, builder.build());
            } else {
                builder.setContentTitle("Sending Complete");
                // A zero maximum removes the progress bar from the summary notification.
                builder.setProgress(0, 0, false);
                builder.setContentText("Failed " + failed + "\n" + " No Numbers " + noNumber);
                notificationManager.notify(progressId, builder.build());
                // Stopping leads to onDestroy, which unregisters the receiver, so later delivery
                // reports are no longer received.
                stopSelf();
            }
        } else {
            if (incr != smsStudents.size()) {
                builder.setProgress(smsStudents.size(), incr, false);
                builder.setContentText(incr + "/" + smsStudents.size());
                notificationManager.notify(progressId, builder.build());
            } else {
                builder.setContentTitle("Sending Complete");
                builder.setProgress(0, 0, false);
                builder.setContentText("Failed " + failed + "\n" + " No Numbers " + noNumber);
                notificationManager.notify(progressId, builder.build());
                stopSelf();
            }
        }
    }
}
