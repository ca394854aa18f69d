/*
 * Polymorphic base for fare formulas: Jackson writes an @type property and maps the name std_meter
 * to StandardMeteredFormula when reading.
 */
package com.cyridor.common.data.tariff.formula;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
    @JsonSubTypes.Type( value = StandardMeteredFormula.class, name = StandardMeteredFormula.type )
})
@JsonTypeInfo( use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type" )
public abstract class TariffFormula {

	@JsonIgnore
	public final static String type = "std_meter";
	
	
	// StandardMeteredFormula treats the third argument as waiting time, charged at its waiting
	// rate.
	abstract public float getFare(float dd, float dt, float timeFactor);
	public abstract boolean isTripValid(float dd, float dt);

}
