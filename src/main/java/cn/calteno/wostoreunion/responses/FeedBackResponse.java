/*
 * Declares no members, so it carries only what BaseResponse defines.
 */
package cn.calteno.wostoreunion.responses;

public class FeedBackResponse extends BaseResponse {
}
