package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalvaro.dreamweb.test.TestDb;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Working days over the holiday calendar; AttendanceUtils loads it when the class loads, so the rows go in first. */
class AttendanceUtilsTest {

    @BeforeAll
    static void calendar() {
        TestDb.clear("G_HOLIDAY", "G_HOLIDAY_GROUP");
        TestDb.exec("insert into G_HOLIDAY_GROUP (ID, ROWSTATE) values ('G2024', 1), ('GOLD', 0)");
        String day = "insert into G_HOLIDAY (ID, FID, HAPPEN_DATE, HOLIDAY_TYPE, ROWSTATE) values (?, ?, ?, ?, 1)";
        TestDb.exec(day, "h1", "G2024", "2024-10-01", 2); // Tuesday off
        TestDb.exec(day, "h2", "G2024", "2024-10-02", 2); // Wednesday off
        TestDb.exec(day, "w1", "G2024", "2024-10-12", 1); // Saturday worked
        TestDb.exec(day, "h3", "GOLD", "2024-10-03", 2);  // in a group no longer in force
    }

    private static Date at(String time) {
        return DateFormatUtil.parse(time, "yyyy-MM-dd HH:mm");
    }

    @Test
    void workingDaysAndHoursSkipHolidaysAndWeekendsButNotWorkedSaturdays() {
        assertFalse(AttendanceUtils.isWorkDay(at("2024-10-01 09:00")));
        assertTrue(AttendanceUtils.isWorkDay(at("2024-10-03 09:00")));
        assertFalse(AttendanceUtils.isWorkDay(at("2024-10-05 09:00")));
        assertTrue(AttendanceUtils.isWorkDay(at("2024-10-12 09:00")));

        assertEquals(at("2024-10-03 09:00"), AttendanceUtils.getDate(at("2024-09-30 09:00"), 1, 2));
        assertEquals(at("2024-10-12 09:00"), AttendanceUtils.getWorkDate(at("2024-10-11 09:00"), 1));
        assertEquals(at("2024-09-30 09:00"), AttendanceUtils.getWorkDate(at("2024-10-03 09:00"), -1));
        assertEquals(at("2024-10-02 09:00"), AttendanceUtils.getDate(at("2024-09-30 09:00"), 2, 1));
        assertEquals(at("2024-09-30 12:00"), AttendanceUtils.getDate(at("2024-09-30 09:00"), 3, 3));
        // a day and a half from Monday morning: Thursday evening
        assertEquals(at("2024-10-03 21:00"), AttendanceUtils.getWorkTime(at("2024-09-30 09:00"), 1.5f));
        // seven days less the two holidays
        assertEquals(5, AttendanceUtils.getDays(at("2024-09-30 00:00"), at("2024-10-06 00:00")));
        // an evening start and a morning end still count both days
        assertEquals(5, AttendanceUtils.getDays(at("2024-09-30 18:00"), at("2024-10-06 09:00")));

        // no date, an unknown unit: the answers the code gives for them
        assertFalse(AttendanceUtils.isWorkDay(null));
        assertNull(AttendanceUtils.getDate(at("2024-09-30 09:00"), 1, 4));
    }
}
