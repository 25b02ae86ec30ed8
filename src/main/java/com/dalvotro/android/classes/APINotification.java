/*
 * Carries one notification: alert text, a student id, a type string and a counter. The constants
 * give the type values a caller can compare getType against, though nothing here checks that a
 * stored type is one of them.
 */
package com.dalvotro.android.classes;

import java.io.Serializable;

public class APINotification implements Serializable {

    public static final String AGENDA_TYPE = "new_agenda";
    public static final String CALENDAR_TYPE = "new_event";
    public static final String REEL_TYPE = "new_reel";
    public static final String BULLETIN_TYPE = "new_bulletin";
    public static final String ACHIEVEMENT_TYPE = "new_achievement";

    public static final String CHAT_TYPE = "new_chat";
    public static final String NOTICE_TYPE = "new_communication";

    private String alert;
    /**
     * Student and counter are boxed Integers, so either may be null; a caller that unboxes one
     * into an int would throw.
     */
    private Integer student;
    private String type;
    private Integer counter;

    public APINotification(String alert, Integer student, String type, Integer counter) {
        this.alert = alert;
        this.student = student;
        this.type = type;
        this.counter = counter;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public Integer getStudent() {
        return student;
    }

    public void setStudent(Integer student) {
        this.student = student;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }
}
