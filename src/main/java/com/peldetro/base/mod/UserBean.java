/*
 * Holds a logged-in user's data as plain fields with getters and setters, plus nested lists of
 * subjects and classes. Four methods build request URLs by appending fixed paths and query
 * parameters to mHost. Because of that, setHost and the identity, person_id, register_flag and tel
 * fields must hold their final values before those URLs are read. isTeacher derives the role from
 * identity alone.
 */
package com.peldetro.base.mod;

import java.util.List;

public class UserBean {
    private String token, base_message, crmInfo;
    private String avatar_url;
    private String login_name;
    private String pass_word;
    private String class_name;
    private String bureau_id, bureau_name;
    private String sys_date;
    private String mac_sum, notice_status;
    private String info;
    /**
     * Both lists are stored and returned as the same List objects, not copies, so edits made
     * through a getter change this bean.
     */
    private List<SubjectListBean> subject_list;
    private String background_token;
    private String sso_token;
    private String q_access_token;
    /**
     * identify_id and identity_id are separate fields, each with its own accessors. The URL
     * builders send neither; they use identity as the identity_id query value instead.
     */
    private int identify_id, identity_id;
    private String tel;
    private String person_name;
    private String plat_name;
    private List<TeacherSubjectBean> teacher_subject;
    /**
     * identity drives isTeacher and the identity_id parameter of three URLs, and person_id goes
     * into the same three URLs. Unset ints default to 0 and are sent as "0".
     */
    private int identity, person_id, xq_id, class_id;
    /**
     * All three flags are false until set; isAliYun is written through setAliYun.
     */
    private boolean success, isAliYun, free_vip;
    /**
     * Default base for every URL builder. It has no trailing slash and each path begins with one,
     * so a replacement host passed to setHost needs to end without a slash to avoid "//".
     */
    private String mHost = "http://www.platform.example";
    /**
     * Sent as register_flag by getServerRegisterUrl; it stays 15 unless setRegister_flag changes
     * it.
     */
    private int register_flag = 15;

    public String getSys_date() {
        return sys_date;
    }

    public void setSys_date(String sys_date) {
        this.sys_date = sys_date;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getBureau_id() {
        return bureau_id;
    }

    public void setBureau_id(String bureau_id) {
        this.bureau_id = bureau_id;
    }

    public String getBureau_name() {
        return bureau_name;
    }

    public void setBureau_name(String bureau_name) {
        this.bureau_name = bureau_name;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getPlat_name() {
        return plat_name;
    }

    public void setPlat_name(String plat_name) {
        this.plat_name = plat_name;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public void setCrmInfo(String crmInfo) {
        this.crmInfo = crmInfo;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getQ_access_token() {
        return q_access_token;
    }

    public void setQ_access_token(String q_access_token) {
        this.q_access_token = q_access_token;
    }

    public String getSso_token() {
        return sso_token;
    }

    public void setSso_token(String sso_token) {
        this.sso_token = sso_token;
    }

    public int getIdentity_id() {
        return identity_id;
    }

    public void setIdentity_id(int identity_id) {
        this.identity_id = identity_id;
    }

    public String getNotice_status() {
        return notice_status;
    }

    public void setNotice_status(String notice_status) {
        this.notice_status = notice_status;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public int getXq_id() {
        return xq_id;
    }

    public void setXq_id(int xq_id) {
        this.xq_id = xq_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMac_sum() {
        return mac_sum;
    }

    public void setMac_sum(String mac_sum) {
        this.mac_sum = mac_sum;
    }

    public String getBase_message() {
        return base_message;
    }

    public void setBase_message(String base_message) {
        this.base_message = base_message;
    }

    public int getIdentify_id() {
        return identify_id;
    }

    public void setIdentify_id(int identify_id) {
        this.identify_id = identify_id;
    }

    public String getBackground_token() {
        return background_token;
    }

    public void setBackground_token(String background_token) {
        this.background_token = background_token;
    }

    public List<SubjectListBean> getSubject_list() {
        return subject_list;
    }

    public void setSubject_list(List<SubjectListBean> subject_list) {
        this.subject_list = subject_list;
    }

    public List<TeacherSubjectBean> getTeacher_subject() {
        return teacher_subject;
    }

    public void setTeacher_subject(List<TeacherSubjectBean> teacher_subject) {
        this.teacher_subject = teacher_subject;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getHost() {
        return mHost;
    }

    /**
     * Changes the base of all four URL builders at once; a null host makes each URL begin with
     * "null".
     */
    public void setHost(String host) {
        mHost = host;
    }

    public int getRegister_flag() {
        return register_flag;
    }

    public void setRegister_flag(int register_flag) {
        this.register_flag = register_flag;
    }

    // 身份 5 表示教师
    public boolean isTeacher() {
        // Only identity is compared here; identity_id and identify_id play no part.
        return identity == 5;
    }

    public boolean isAliYun() {
        return isAliYun;
    }

    public void setAliYun(boolean aliYun) {
        isAliYun = aliYun;
    }

    public String getPass_word() {
        return pass_word;
    }

    public void setPass_word(String pass_word) {
        this.pass_word = pass_word;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public boolean isFree_vip() {
        return free_vip;
    }

    public void setFree_vip(boolean free_vip) {
        this.free_vip = free_vip;
    }

    public String getServerRegisterUrl() {
        return mHost + "/peldetro_yy/sysregist/setRegistUserRelation?identity_id=" + identity + "&person_id=" + person_id + "&register_flag=" + register_flag;
    }

    public String getUserInfoUrl() {
        // Uses the same identity and person_id parameters as the register URL, without
        // register_flag. Both are ints, so their text needs no encoding.
        return mHost + "/peldetro_yy/userinfo/getUserInfo?identity_id=" + identity + "&person_id=" + person_id;
    }

    public String getQQLoginUrl() {
        // Same query shape as getUserInfoUrl, on the qqlogin path.
        return mHost + "/peldetro_yy/qqlogin/DeleteUUid?identity_id=" + identity + "&person_id=" + person_id;
    }

    public String getTelHomeLocationUrl() {
        // tel is appended as is, with no URL encoding; a null tel becomes the text "null".
        return mHost + "/peldetro_yy/charge/getTelNumHome?tel=" + tel;
    }

    /**
     * Element type of teacher_subject: one subject paired with a stage, each given as an id plus a
     * display name.
     */
    public static class TeacherSubjectBean {

        private int subject_id;
        private int stage_id;
        private String stage_name;
        private String subject_name;

        public int getSubject_id() {
            return subject_id;
        }

        public void setSubject_id(int subject_id) {
            this.subject_id = subject_id;
        }

        public int getStage_id() {
            return stage_id;
        }

        public void setStage_id(int stage_id) {
            this.stage_id = stage_id;
        }

        public String getStage_name() {
            return stage_name;
        }

        public void setStage_name(String stage_name) {
            this.stage_name = stage_name;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public void setSubject_name(String subject_name) {
            this.subject_name = subject_name;
        }
    }

    /**
     * Element type of subject_list. Unlike TeacherSubjectBean it has no stage_id, and it nests the
     * classes listed under that subject.
     */
    public static class SubjectListBean {

        private int subject_id;
        private String stage_name;
        private String subject_name;
        private List<ClassListBean> class_list;

        public int getSubject_id() {
            return subject_id;
        }

        public void setSubject_id(int subject_id) {
            this.subject_id = subject_id;
        }

        public String getStage_name() {
            return stage_name;
        }

        public void setStage_name(String stage_name) {
            this.stage_name = stage_name;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public void setSubject_name(String subject_name) {
            this.subject_name = subject_name;
        }

        public List<ClassListBean> getClass_list() {
            return class_list;
        }

        public void setClass_list(List<ClassListBean> class_list) {
            this.class_list = class_list;
        }

        /**
         * One class under a subject, by id and name. It is separate from UserBean's own class_id
         * and class_name, which are single fields on the user.
         */
        public static class ClassListBean {

            private int class_id;
            private String class_name;

            public int getClass_id() {
                return class_id;
            }

            public void setClass_id(int class_id) {
                this.class_id = class_id;
            }

            public String getClass_name() {
                return class_name;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }
        }
    }
}
