/*
 * Holds one customer's record in memory. The constructors copy every value in at once, and getters
 * read the values back. Only the image path and the group id can be changed afterwards through
 * setters.
 */
package com.talvatia.solutionist.artistry.db;

import com.talvatia.solutionist.artistry.ui.Define;

public class CustomerInfo{

	private int id;
    private String imagePath;
    private String lastName;
    private String firstName;
    private String name;
    private int age;
    private int gender;
    private String email;
    private String regTime;
    private String memo;
    private String skinDiagTime;
    private String hairDiagTime;
    private int groupId;

    private boolean checked;
    
    public int getId(){
    	return id;
    }
    
    public String getImagePath(){
        return imagePath;
    }

    public void setImagePath(String imagePath){
    	this.imagePath = imagePath;    	
    }
    
    public String getName(){
    	return name;    	
    }

    public String getFirstName(){
        return firstName;
    }

    public String getLastName(){
        return lastName;
    }

    public int getAge(){
    	return age;    	
    }    
    
    public int getGender(){
    	return gender;    	
    }

    public String getEmail(){
        return email;
    }

    public String getRegTime(){
    	return regTime;    	
    }    
    public String getMemo(){
        return memo;
    }
    public String getSkinDiagTime() {
        return skinDiagTime;
    }

    public String getHairDiagTime() {
        return hairDiagTime;
    }

    public int getGroupId(){
    	return groupId;
    }
    
    /**
     * Only imagePath and groupId can change after construction; this assigns the field and writes
     * nothing to storage.
     */
    public void setGroupId(int gid){
    	groupId = gid;
    }
    
    public boolean isChecked(){
    	return checked;
    }
    
    /**
     * Builds the path from the argument rather than from this object's id: Define.USER_IMAGE_DIR
     * with the number appended, so 42 gives that prefix followed by "42", with no separator added.
     */
    public String getDirPath(int user_id){
    	return Define.USER_IMAGE_DIR+user_id;
    } 
    
    /**
     * Declared here beside its getter rather than with the other fields; it is set only through
     * the constructors.
     */
    private int skinType;
    public int getSkinType(){

        return skinType;
    }
    /**
     * Leaves id at its default 0 and regTime null, so an object from this constructor carries no
     * database identity; all other given arguments are copied unchanged.
     */
    public CustomerInfo(String profileImagePath,
                        String firstName,
                        String lastName,
                        String name,
                        int age,
                        int gender,
                        String email,
                        String memo,
                        String skinDiagTime,
                        String hairDiagTime,
                        int groupId,
                        String dirPath,
                        int skinType) {

    	this.imagePath = profileImagePath;
        this.firstName = firstName;
        this.lastName = lastName;
    	this.name = name;
    	this.age = age;
    	this.gender = gender;
    	this.email = email;
    	this.memo = memo;
        this.skinDiagTime = skinDiagTime;
        this.hairDiagTime = hairDiagTime;
    	this.groupId = groupId;
        this.skinType = skinType;
    }
    
    /**
     * Copies all values, including id and regTime, which the shorter constructor leaves at their
     * defaults.
     */
    public CustomerInfo(int id, String profileImagePath,
                        String firstName,
                        String lastName,
                        String name,
                        int age,
                        int gender,
                        String email,
                        String regTime,
                        String memo,
                        String skinDiagTime,
                        String hairDiagTime,
                        int groupId,
                        String dirPath,
                        int skinType) {

    	this.id = id;
    	this.imagePath = profileImagePath;
        this.firstName = firstName;
        this.lastName = lastName;
    	this.name = name;
    	this.age = age;
    	this.gender = gender;
    	this.email = email;
    	this.regTime = regTime;
    	this.memo = memo;
        this.skinDiagTime = skinDiagTime;
        this.hairDiagTime = hairDiagTime;
    	this.groupId = groupId;        
        this.skinType = skinType;
    }        
}
