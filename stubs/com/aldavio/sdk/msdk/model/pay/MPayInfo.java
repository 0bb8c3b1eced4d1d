/*
 * Stand-in for the game SDK's payment order, which no registry serves:
 * it keeps what the app sets, so that the billing stand-in can log it.
 */
package com.aldavio.sdk.msdk.model.pay;

import java.util.LinkedHashMap;
import java.util.Map;

public class MPayInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setDmoney(float dmoney) { values.put("dmoney", dmoney); }
    public void setDoid(String doid) { values.put("doid", doid); }
    public void setDrid(String drid) { values.put("drid", drid); }
    public void setDrname(String drname) { values.put("drname", drname); }
    public void setDrlevel(int drlevel) { values.put("drlevel", drlevel); }
    public void setDsid(String dsid) { values.put("dsid", dsid); }
    public void setDsname(String dsname) { values.put("dsname", dsname); }
    public void setProductName(String productName) { values.put("productName", productName); }
    public void setPartyName(String partyName) { values.put("partyName", partyName); }
    public void setProductId(String productId) { values.put("productId", productId); }
    public void setProductDesc(String productDesc) { values.put("productDesc", productDesc); }
    public void setDext(String dext) { values.put("dext", dext); }
    public void setRoleType(String roleType) { values.put("roleType", roleType); }
    public void setRoleGender(String roleGender) { values.put("roleGender", roleGender); }
    public void setPartyId(String partyId) { values.put("partyId", partyId); }
    public void setPartyRank(String partyRank) { values.put("partyRank", partyRank); }
    public void setProductNum(int productNum) { values.put("productNum", productNum); }
    public void setAccess_token(String access_token) { values.put("access_token", access_token); }

    @Override
    public String toString() {
        return values.toString();
    }
}
