/*
 * Button that triggers one job action, chosen by its id.
 */
package com.cyridor.common.data.config.menu;

public class JobButton extends MenuButton{
    public enum JobControl{
        start,callout,wait,pob,clearing,deliver,cancel,reject
    }
    public boolean enabled=true;
    public JobControl id=null;
}
