/*
 * Builds one activity-feed entry from the current row of a database cursor. It copies the columns
 * into fields, turns the GMT created_at timestamp into a localized relative-age string, and parses
 * the start and end days into Date objects with display strings. When the viewing user is the
 * actor, it puts the localized "you" in place of the user's first name in the sentence. All of
 * this work happens in the cursor constructor; the rest is plain getters and setters, and the
 * no-argument constructor leaves every field at its default.
 */
package de.solrivel.solrivel.activities;

import android.content.res.Resources;
import android.database.Cursor;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.utils.CursorUtils;
import de.solrivel.solrivel.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityModel {

    /**
     * Millisecond thresholds for the relative-age ladder below. The buckets are tested in
     * ascending order, so the first bound the age falls under picks the wording.
     */
    private static final long MINUTES = 60000;
    private static final long HOURS = 3600000;
    private static final long TODAY = HOURS * 24;
    /**
     * YESTERDAY is two days long, so any age from 24 up to 48 hours reads as "yesterday" rather
     * than as a count of days.
     */
    private static final long YESTERDAY = HOURS * 48;
    /**
     * MONTH is a fixed 31 days and YEAR is 12 such months (372 days), so the counts are
     * approximate; for example, an age of 40 days gives 40 / 31 = 1 month.
     */
    private static final long MONTH = TODAY * 31;
    private static final long YEAR = MONTH * 12;

    private String id;
    private int objectId;
    private String sentence;
    private int actor_id;
    private String actorPicture;
    private boolean actorPremium;
    private String countryCode;
    private String countryName;
    private Date startDate;
    private Date endDate;
    /**
     * Both display strings come from DateUtils.convert on the parsed dates and stay null when
     * parsing fails before they are reached.
     */
    private String startDateDisplay;
    private String endDateDisplay;
    /**
     * Localized relative age such as a count of minutes or "yesterday"; it stays null only if
     * created_at itself fails to parse.
     */
    private String createdAt;

    public ActivityModel() {
    }

    public ActivityModel(
            RestUser user,
            Resources resources,
            Cursor cursor) {
        id = CursorUtils.getString(cursor, "activity_id", false);
        objectId = CursorUtils.getInt(cursor, "object_id", -1, false);
        sentence = CursorUtils.getString(cursor, "sentence", false);
        actorPicture = CursorUtils.getString(cursor, "actor_picture", false);
        countryCode = CursorUtils.getString(cursor, "country_code", false);
        countryName = CursorUtils.getString(cursor, "country_name", false);
        actorPremium = CursorUtils.getBoolean(cursor, "actor_premium", false, false);
        final String startDate = CursorUtils.getString(cursor, "start_date", false);
        final String endDate = CursorUtils.getString(cursor, "end_date", false);

        // start_date and end_date are plain days read in the device's default zone, while
        // created_at below is a millisecond timestamp read in GMT.
        DateFormat formatterBase = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Only the instant matters here: getTime().getTime() is epoch milliseconds whatever the
        // zone, so the subtraction gives a plain age in milliseconds.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        String dateString = CursorUtils.getString(cursor, "created_at", false);
        try {
            Date date = format.parse(dateString);
            // A created_at in the future gives a negative difference, which lands in the seconds
            // branch with a count of zero or less.
            long difference = cal.getTime().getTime() - date.getTime();
            if (difference < MINUTES) {
                // Integer division truncates; for example, 45500 ms gives 45, which uses the
                // plural seconds string.
                long count = difference / 1000;
                if (count == 1) {
                    createdAt = resources.getString(R.string.second_ago, count);
                } else {
                    createdAt = resources.getString(R.string.seconds_ago, count);
                }
            } else if (difference < HOURS) {
                // For example, 125000 ms is 125000 / 60000 = 2, so the plural minutes string is
                // used.
                long count = difference / MINUTES;
                if (count == 1) {
                    createdAt = resources.getString(R.string.minute, count);
                } else {
                    createdAt = resources.getString(R.string.minutes, count);
                }
            } else if (difference < TODAY) {
                long count = difference / HOURS;
                if (count == 1) {
                    createdAt = resources.getString(R.string.hour_ago, count);
                } else {
                    createdAt = resources.getString(R.string.hours_ago, count);
                }
            } else if (difference < YESTERDAY) {
                createdAt = resources.getString(R.string.yesterday);
            } else if (difference < MONTH) {
                // Covers ages from 48 hours up to 31 days; for example, 100 hours is 360000000 /
                // 86400000 = 4 days. This branch has no singular form, and the smallest count it
                // can produce is 2.
                createdAt = resources.getString(R.string.days_ago, difference / TODAY);
            } else if (difference < YEAR) {
                long count = difference / MONTH;
                if (count == 1) {
                    createdAt = resources.getString(R.string.month_ago, count);
                } else {
                    createdAt = resources.getString(R.string.months_ago, count);
                }
            } else {
                long count = difference / YEAR;
                if (count == 1) {
                    createdAt = resources.getString(R.string.year_ago, count);
                } else {
                    createdAt = resources.getString(R.string.years_ago, count);
                }
            }

            // These parses share the try with created_at. A bad created_at therefore skips both
            // dates, and a bad start_date leaves endDate and both display strings unset; createdAt
            // is already set by this point.
            this.startDate = formatterBase.parse(startDate);
            this.endDate = formatterBase.parse(endDate);
            this.startDateDisplay = DateUtils.convert(this.startDate);
            this.endDateDisplay = DateUtils.convert(this.endDate);
        } catch (ParseException e) {
            // Parse failures are only logged, and construction continues with whatever fields were
            // filled so far.
            e.printStackTrace();
        }

        // Runs whether or not parsing failed. When the viewer is the actor, every occurrence of
        // their first name as a whole word in the sentence becomes the localized "you". sentence
        // must not be null here.
        actor_id = CursorUtils.getInt(cursor, "actor_id", -1, false);
        if (actor_id == user.getId()) {
            // Pattern.quote keeps any regex characters in the first name literal, and
            // quoteReplacement keeps a "$" or "\" in the translation literal. The \b anchors match
            // whole words only, so with a first name of "Jo", "Jo joined" changes but "Joanna"
            // does not.
            sentence = sentence.replaceAll("\\b" + Pattern.quote(user.getFirst_name()) + "\\b", Matcher.quoteReplacement(resources.getString(R.string.you)));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public int getActor_id() {
        return actor_id;
    }

    public void setActor_id(int actor_id) {
        this.actor_id = actor_id;
    }

    public String getActorPicture() {
        return actorPicture;
    }

    public void setActorPicture(String actorPicture) {
        this.actorPicture = actorPicture;
    }

    public boolean isActorPremium() {
        return actorPremium;
    }

    public void setActorPremium(boolean actorPremium) {
        this.actorPremium = actorPremium;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartDateDisplay() {
        return startDateDisplay;
    }

    public void setStartDateDisplay(String startDateDisplay) {
        this.startDateDisplay = startDateDisplay;
    }

    public String getEndDateDisplay() {
        return endDateDisplay;
    }

    public void setEndDateDisplay(String endDateDisplay) {
        this.endDateDisplay = endDateDisplay;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
