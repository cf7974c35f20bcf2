/*
 * Mutable carrier filled by Cli.buildRequest: action stays null for a bare statement, and for an
 * action the same text goes into both statement and input.
 */
package com.valtenix.core.model;

/**
 * One request for ScriptService: the action, the statement to evaluate and the input of the action.
 */
public class ScriptRequest {

	private String action;
	private String statement;
	private String input;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

}
