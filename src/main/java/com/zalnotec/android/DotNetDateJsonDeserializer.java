package com.zalnotec.android;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class DotNetDateJsonDeserializer implements JsonDeserializer<Date>{

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		String jsonString = json.getAsJsonPrimitive().getAsString();
		
		if(jsonString != null)
		{
			//Remove .NET prefix and suffix for JSON Date
			jsonString = jsonString.replace("/Date(", "");
			
			//Remove the timezone offset at the end, which starts with '+' or '-' (a leading '-' is the sign of a date before 1970)
			int timezoneOffsetIndex = jsonString.indexOf("+");
			if(timezoneOffsetIndex < 0 ) timezoneOffsetIndex = jsonString.indexOf("-", 1); 
			if(timezoneOffsetIndex > -1)
			{
				jsonString = jsonString.substring(0, timezoneOffsetIndex);
			}
			
			jsonString = jsonString.replace(")/", "");
		}
		return new Date(Long.valueOf(jsonString));
	}

}
