/*
 * A mutable bean with eleven fields: ten strings and one list of strings. Each field has a public
 * getter and setter that pass the value through unchanged, with no validation, defaults or derived
 * values, so every field is null until it is set. Because it is built through the implicit
 * no-argument constructor and filled one field at a time, a caller cannot tell a field the console
 * left out from one it sent as null. The only field with more than one value is the list of role
 * codes.
 */
package kd.bos.abi.plugin.thirdauth;

import java.util.List;

/**
 * The console user bound to an access token.
 */
public class UserInfoResult {

    private String sysUserId;
    private String tenantId;
    private String userId;
    private String tenantCode;
    private String username;
    private String truename;
    private String customerTid;
    private String phone;
    private String email;
    /**
     * Any of the lists can be null, and an empty list is a separate case from null.
     */
    private List<String> dcRoles;
    private String dataCenterId;

    public String getSysUserId() {
        return sysUserId;
    }

    public void setSysUserId(String sysUserId) {
        this.sysUserId = sysUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getCustomerTid() {
        return customerTid;
    }

    public void setCustomerTid(String customerTid) {
        this.customerTid = customerTid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getDcRoles() {
        return dcRoles;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up through
     * getDcRoles.
     */
    public void setDcRoles(List<String> dcRoles) {
        this.dcRoles = dcRoles;
    }

    public String getDataCenterId() {
        return dataCenterId;
    }

    public void setDataCenterId(String dataCenterId) {
        this.dataCenterId = dataCenterId;
    }
}
