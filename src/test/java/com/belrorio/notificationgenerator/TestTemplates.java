/*
 * Inserts a full template row in one call, so each test states only the name, status, dates,
 * repeat flag and scheduling id it checks.
 */
package com.belrorio.notificationgenerator;

import com.belrorio.notificationgenerator.dao.TemplateDAO;
import com.belrorio.notificationgenerator.model.Template;

/**
 * Stores templates through TemplateDAO.createTemplate, filling the fields the tests do not vary.
 */
public class TestTemplates {

    /**
     * 3,600,000 ms.
     */
    public static final long HOUR = 60 * 60 * 1000L;

    /**
     * The title names the template: its name is "Template " + title, its text title + " text",
     * its notification id 100 + schedulingId. A repeating one repeats every 2 hours.
     */
    public static Template store(TemplateDAO dao, String title, int status, long dateStart,
                                 long dateEnd, int repeat, int schedulingId) {
        // Fixed values: enabled 1, package com.example.app, empty text lines, no icons, post time
        // 0, interval 2 with multiplier HOUR (a 7,200,000 ms period), auto task 0.
        return dao.createTemplate("Template " + title, "About " + title, 1, "com.example.app",
                title, "", title + " text", title + " sub", title + " ticker", null, null,
                100 + schedulingId, 0, status, dateStart, dateEnd, repeat, 2, HOUR, 0,
                schedulingId);
    }
}
