// Stand-in replacement of the app's HTTP backend (the real one cannot be had): the in-memory data
// records and the small reference tables (activity categories, age ranges) it serves.
package childtravel.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Model {

    private Model() {
    }

    /** Activity categories served by Public/actcate: {id, title}. */
    public static final Object[][] CATES = {
        {1, "户外踏青"}, {2, "亲子游戏"}, {3, "科普教育"}, {4, "艺术手工"}, {5, "运动健身"}, {6, "美食体验"}};

    /** Age ranges served by Public/babyage: {id, title}. */
    public static final Object[][] AGES = {
        {1, "0-1岁"}, {2, "1-3岁"}, {3, "3-6岁"}, {4, "6-9岁"}, {5, "9-12岁"}};

    /** An account. sex and babySex: 0 male, 1 female, null unknown. */
    public static class User {
        public int id;
        public String mobile = "";
        public String password;
        public String token;          // third-party login token (w_thirdLoad), else null
        public String registrationID;
        public String im = "";
        public String nickname = "";
        public String image = "";
        public int integral;
        public Integer sex;
        public Integer babySex;
        public String address;
        public String longitude;
        public String latitude;
        public String babyBirthday;   // yyyy-MM-dd
        public String babyCondition;
        public String actRange;
        public final Set<Integer> friends = new LinkedHashSet<>();

        /** Whole years of the baby at today's date, or null without a readable birthday. */
        public Integer babyAge() {
            LocalDate b = Model.date(babyBirthday);
            return b == null ? null : Math.max(0, Period.between(b, LocalDate.now()).getYears());
        }
    }

    /** An activity (outing). members holds the publisher and every accepted applicant. */
    public static class Act {
        public int id;
        public int owner;
        public String title, cateId, babyageId, departure, destination, description;
        public String image = "";
        public LocalDate start, end;
        public Double dpLongitude, dpLatitude, desLongitude, desLatitude;
        public long im;               // numeric IM group id
        public int hits;
        public boolean ended;         // set by Act/endAct
        public final Set<Integer> members = new LinkedHashSet<>();

        /** True when ended by its owner or past its end date. */
        public boolean over(LocalDate today) {
            return ended || end.isBefore(today);
        }
    }

    /**
     * A system message to user {@code to}, about user {@code from}. type 1 someone applied to my
     * activity, 2 my application passed, 3 mine refused, 4 friend request, 5 request accepted,
     * 6 refused. status 0 pending, 1 passed, 2 refused. actId 0 when not about an activity.
     */
    public static class Message {
        public int id, to, from, type, status, actId;
        public LocalDateTime time = LocalDateTime.now();
    }

    /** An album photo of an activity. image is the relative path it is served at. */
    public static class Photo {
        public int id, actId, uid;
        public String image;
        public LocalDateTime time = LocalDateTime.now();
    }

    /** One praise (type 1) or tread (type 0) by voter for target on a day. */
    public static class Vote {
        public int voter, target, type;
        public LocalDate day;
    }

    public static class Feedback {
        public int uid;
        public String content, telephone;
        public LocalDateTime time = LocalDateTime.now();
    }

    /** "2024-5-1" or "2024-05-01" to a date; null when unreadable. */
    public static LocalDate date(String s) {
        if (s == null) {
            return null;
        }
        String[] p = s.trim().split("[-./]");
        try {
            return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                    Integer.parseInt(p[2].trim())) : null;
        } catch (NumberFormatException | java.time.DateTimeException e) {
            return null;
        }
    }
}
