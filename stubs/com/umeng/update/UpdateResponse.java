// Stand-in for Umeng update (not available): the update info; there is never one here.
package com.umeng.update;

public class UpdateResponse {
}
