/*
 * Holds which role a player uses and on which server, as three plain strings with getters and
 * setters.
 */
package com.velvonex.sdk.framework.business.bean;

/**
 * The game role the player uses on a server.
 */
public class RoleInfo {

    private String roleId;
    private String roleName;
    private String serverId;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
