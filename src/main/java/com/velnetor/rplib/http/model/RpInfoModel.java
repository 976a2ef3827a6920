/*
 * One model serves the open, grab and detail replies. OpenRpActivity treats envelopeStatus 2 as
 * expired, 3 as none left, and 1 after a grab as grabbed. RpDetailActivity shows total minus
 * hasLeft as the claimed count and lists grabInfo, where isBest marks an entry.
 */
package com.velnetor.rplib.http.model;

import java.util.List;

/** 红包信息（拆红包、抢红包、红包详情） */
public class RpInfoModel extends BaseModel {
    public int envelopeStatus;
    public int hasLeft;
    public int total;
    public String totalMoney;
    public String grabMoney;
    public String envelopeId;
    public int envelopeType;
    public String summary;
    public String sendUserName;
    public String sendUserAvatar;
    public String sendUserId;
    public String createTime;
    public boolean isSelf;
    public List<GrabInfo> grabInfo;

    public static class GrabInfo implements java.io.Serializable {
        public String userName;
        public String avatar;
        public String money;
        public String grabTime;
        public boolean isBest;
    }
}
