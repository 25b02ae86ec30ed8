/*
 * Holds one URL string per app section, plus the bulletins submenu taken from the submenu list
 * given to the constructor. Most getters turn null into "" so callers can use the result directly,
 * and the has methods return true only for a non-null, non-empty value. Bulletins works
 * differently: getBulletins returns the raw string, and hasBulletins looks only at whether a
 * bulletins submenu was found.
 */
package com.dalvotro.android.classes;

import java.util.List;

public class APIUrls {

    private String agenda;
    private String menus;
    private String chat;
    private String achievements;
    private String pictures;
    private String communication;
    private String calendar;
    private String contact;
    private String students;
    private String bulletins;
    private String staff;
    private Submenu bulletinsSubmenu;

    public APIUrls(String agenda, String menus, String chat, String achievements, String pictures,
                   String communication, String calendar, String contact, String students,
                   String bulletins, String staff, List<Submenu> submenuObjects) {
        this.agenda = agenda;
        this.menus = menus;
        this.chat = chat;
        this.achievements = achievements;
        this.pictures = pictures;
        this.communication = communication;
        this.calendar = calendar;
        this.contact = contact;
        this.students = students;
        this.bulletins = bulletins;
        this.staff = staff;

        // Keeps the submenu whose key equals Submenu.BULLETINS_KEY. If several match, the last one
        // wins; if none match, bulletinsSubmenu stays null. A null submenuObjects throws a
        // NullPointerException here, so callers must pass at least an empty list.
        for (Submenu submenu : submenuObjects) {
            if (Submenu.BULLETINS_KEY.equals(submenu.getKey())) {
                this.bulletinsSubmenu = submenu;
            }
        }
    }

    public String getAgenda() {
        return agenda == null ? "" : agenda;
    }

    public String getMenus() {
        return menus == null ? "" : menus;
    }

    public String getChat() {
        return chat == null ? "" : chat;
    }

    public String getAchievements() {
        return achievements == null ? "" : achievements;
    }

    public String getPictures() {
        return pictures == null ? "" : pictures;
    }

    public String getCommunication() {
        return communication == null ? "" : communication;
    }

    public String getCalendar() {
        return calendar == null ? "" : calendar;
    }

    public String getContact() {
        return contact == null ? "" : contact;
    }

    public String getStudents() {
        return students == null ? "" : students;
    }

    /**
     * Unlike the section getters above, this returns the raw value and may return null.
     */
    public String getBulletins() {
        return bulletins;
    }

    public Submenu getBulletinsSubmenu() {
        return bulletinsSubmenu;
    }

    /**
     * May return null, like getBulletins; use hasStaff before relying on the value.
     */
    public String getStaff() {
        return staff;
    }

    public boolean hasAgenda() {
        return agenda != null && !agenda.isEmpty();
    }

    public boolean hasMenus() {
        return menus != null && !menus.isEmpty();
    }

    public boolean hasChat() {
        return chat != null && !chat.isEmpty();
    }

    public boolean hasAchievements() {
        return achievements != null && !achievements.isEmpty();
    }

    public boolean hasPictures() {
        return pictures != null && !pictures.isEmpty();
    }

    public boolean hasCommunication() {
        return communication != null && !communication.isEmpty();
    }

    public boolean hasCalendar() {
        return calendar != null && !calendar.isEmpty();
    }

    public boolean hasContact() {
        return contact != null && !contact.isEmpty();
    }

    public boolean hasStudents() {
        return students != null && !students.isEmpty();
    }

    /**
     * Checks for the submenu, not the bulletins string: with bulletins set to a URL but no
     * matching submenu, this returns false.
     */
    public boolean hasBulletins() {
        return bulletinsSubmenu != null;
    }

    public boolean hasStaff() {
        return staff != null && !staff.isEmpty();
    }
}
