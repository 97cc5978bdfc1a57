/*
 * Serializable record of a designer's profile strings, such as name, logo, company, star rating,
 * work years and score, with public fields and no behaviour.
 */
package com.solvivo.home.model;

import java.io.Serializable;

public class MyDesigners implements Serializable {

    private static final long serialVersionUID = 6940622233619938063L;
    public String solvivoID;
    public String realName;
    public String isDesigner;
    public String memberLogo;
    public String company;
    public String star;
    public String workyear;
    public String serviceType;
    public String extTel;
    public String solvivoName;
    public String pjScore;
}
