package com.valmevex.myapi.model;

/**
 * The "result" of a login, stored as JSON under kLoginEvidence. Every contact call sends its
 * session.
 */
public class LoginEvidence {
    private String session;

    public String getSession() { return session; }
    public void setSession(String session) { this.session = session; }
}
