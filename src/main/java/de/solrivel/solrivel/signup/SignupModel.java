package de.solrivel.solrivel.signup;

import java.io.Serializable;

/**
 * What the sign-up steps collect, passed from fragment to fragment as a Serializable argument.
 * Every field stays null until its step sets it.
 */
public class SignupModel implements Serializable {
    private String email;
    private String name;
    private String birthday;
    private String city;
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
