// Stand-in for the XiPu channel SDK's role report.
package com.xipu.msdk.model;

public class RoleModel {
    private String serverid, servername, roleid, rolename, rolelevel, viplevel, remainder;

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public void setRemainder(String remainder) {
        this.remainder = remainder;
    }

    @Override
    public String toString() {
        return "server " + serverid + " " + servername + ", role " + roleid + " " + rolename
                + ", level " + rolelevel + ", vip " + viplevel + ", remainder " + remainder;
    }
}
