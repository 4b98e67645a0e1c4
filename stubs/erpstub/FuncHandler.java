/*
 * Stand-in for the ERP server (not available here): the answer of one FuncType of the
 * stand-in's /uPhoneServer.pas. See ErpServer.
 */
package erpstub;

/**
 * Answers one FuncType from the request parameters and the store. The result is a JSONObject,
 * a JSONArray or a String; ErpServer compresses its text into the reply. An exception makes the
 * reply an HTTP 500.
 */
public interface FuncHandler {
	Object handle(Params p, Store store) throws Exception;
}
