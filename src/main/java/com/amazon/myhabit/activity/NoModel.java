/*
 * Empty serializable type that carries no data or behaviour.
 */
package com.amazon.myhabit.activity;

import java.io.Serializable;

public class NoModel implements Serializable {

	private static final long serialVersionUID = 2408513721581061587L;

}
