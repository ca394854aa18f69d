/*
 * Empty base class for menu buttons that Jackson handles polymorphically: the "@type" property
 * stored with each button selects the web, quanetro or job subclass when reading.
 */
package com.cyridor.common.data.config.menu;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(  use = JsonTypeInfo.Id.NAME,include= JsonTypeInfo.As.PROPERTY,property="@type")
@JsonSubTypes({
        @JsonSubTypes.Type(name="web",value=WebButton.class),
        @JsonSubTypes.Type(name="quanetro",value=QuanetroButton.class),
        @JsonSubTypes.Type(name="job",value=JobButton.class)
        })
public class MenuButton {

}
