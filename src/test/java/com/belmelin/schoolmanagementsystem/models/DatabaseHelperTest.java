/*
 * Builds an old-version database file by hand, then checks that the app's controllers can read,
 * change and cascade-delete its rows. createOldDatabase writes the first version's tables plus one
 * class, student and fee straight into the file at the app's database path and stamps a version
 * number on it. The version 2 test adds that version's columns and attendance table before
 * closing. checkUpgraded then works only through controllers, so the app's own database code opens
 * the file left behind.
 */
package com.belmelin.schoolmanagementsystem.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belmelin.schoolmanagementsystem.BOs.Attendance;
import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.Fee;
import com.belmelin.schoolmanagementsystem.BOs.Students;
import com.belmelin.schoolmanagementsystem.BOs.Test;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.controllers.AttendanceController;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.controllers.FeeController;
import com.belmelin.schoolmanagementsystem.controllers.StudentsController;
import com.belmelin.schoolmanagementsystem.controllers.TestController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * A database left by an older version of the app opens at version 3 and keeps working.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @org.junit.Test
    public void upgradesFromVersion1() {
        SQLiteDatabase db = createOldDatabase(1);
        // Closed so that the controllers open the file themselves instead of sharing this handle.
        db.close();
        checkUpgraded();
    }

    @org.junit.Test
    public void upgradesFromVersion2() {
        SQLiteDatabase db = createOldDatabase(2);
        // The columns and table that version 2 had on top of version 1.
        db.execSQL("ALTER TABLE `students` ADD COLUMN stdGuardianPId VARCHAR");
        db.execSQL("ALTER TABLE `students` ADD COLUMN stdPId VARCHAR");
        db.execSQL("ALTER TABLE `students` ADD COLUMN stdSecondImage BLOB");
        db.execSQL("ALTER TABLE `students` ADD COLUMN stdThirdImage BLOB");
        db.execSQL("ALTER TABLE `students` ADD COLUMN stdDob VARCHAR");
        db.execSQL("CREATE TABLE `attendance` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` VARCHAR, `isPresent` BOOLEAN,"
                + " `stdId` integer references Students(id) on delete cascade)");
        db.close();
        checkUpgraded();
    }

    /**
     * The tables of the first version, with one class, student and fee in them.
     */
    private SQLiteDatabase createOldDatabase(int version) {
        // The same file name the app uses, so the controllers below find these tables.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AppConstants.DATABASE_NAME), null);
        db.execSQL("CREATE TABLE `classes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `className` VARCHAR, `sectionName` VARCHAR)");
        db.execSQL("CREATE TABLE `students` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `stdName` VARCHAR, `stdFatherName` VARCHAR,"
                + " `stdCellNo` VARCHAR, `stdAddress` VARCHAR, `stdAdmissionDate` VARCHAR, `rollNo` VARCHAR, `stdImage` BLOB,"
                + " `classId` integer references Classes(id) on delete cascade, UNIQUE (`rollNo`,`classId`))");
        db.execSQL("CREATE TABLE `fee` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `feeDate` VARCHAR, `feeAmount` BIGINT,"
                + " `feeMonth` VARCHAR, `stdId` integer references Students(id) on delete cascade)");
        // Each table is new, so AUTOINCREMENT gives these first rows id 1, which the student's
        // classId, the fee's stdId and the checks below rely on.
        db.execSQL("INSERT INTO `classes` (`className`, `sectionName`) VALUES (?, ?)", new Object[]{"Five", "A"});
        db.execSQL("INSERT INTO `students` (`stdName`, `rollNo`, `classId`) VALUES (?, ?, ?)", new Object[]{"Ali", "1", 1});
        db.execSQL("INSERT INTO `fee` (`feeAmount`, `feeMonth`, `stdId`) VALUES (?, ?, ?)", new Object[]{500, AppConstants.MONTHS[0], 1});
        // Stamps the file with the given version, the starting point of the upgrade being tested.
        db.setVersion(version);
        return db;
    }

    private void checkUpgraded() {
        Students ali = new StudentsController(context).getStudent(1);
        assertEquals("Ali", ali.getStdName());
        // The class comes back joined to the student and prints as name and section, "Five (A)".
        assertEquals("Five (A)", ali.getClasses().toString());
        assertEquals(1, new FeeController(context).getOnEqual(Fee.FEE_STD_FOREIGN_FIELD_NAME, "1").size());

        Date dob = AppUtils.stringToDate("01-Jan-2010");
        // Writes into columns that version 1 lacked, so this update returns 1 only once they
        // exist.
        ali.setStdDob(dob);
        ali.setStdPId("P-1");
        assertEquals(1, new StudentsController(context).updateStudent(ali));
        assertEquals(dob, new StudentsController(context).getStudent(1).getStdDob());

        Date today = AppUtils.stringToDate("17-Dec-2026");
        // Attendance and tests use tables that version 1 did not have.
        assertEquals(1, new AttendanceController(context).addAttendance(new Attendance(ali, today, true)));
        assertEquals(1, new AttendanceController(context).getMarkedStudents(today, 1).size());
        assertEquals(1, new TestController(context).addTest(new Test(today, "Math", 100, 80, 40, "", ali)));
        assertEquals("Math", new TestController(context).getTests().get(0).getSubjectName());

        // the cascade still reaches the old rows
        new ClassesController(context).deleteClass(1);
        // Deleting class 1 removes Ali through the students table's key on classes, and his fee
        // through the fee table's key on students.
        assertEquals(0, new StudentsController(context).getStudents().size());
        assertEquals(0, new FeeController(context).getFees().size());
    }
}
