/*
 * The action kinds that ContentAction maps codes 1, 2 and 3 onto.
 */
package com.zalnotec.android.service.device;

public enum ContentActionType 
{
	GetData,
	GetDataAndFiles,
	Delete
}
