/*
 * Reads a make-request reply into an IxsanixMake. The reply is decoded with JSONIC as a map, the
 * value of its first entry is taken as the result, and body and rc are copied from that result.
 */
package com.ixsanix.game.sdk.osapi.makeRequest;

import com.ixsanix.game.sdk.core.api.values.IHttpResponse;
import com.ixsanix.game.sdk.osapi.IxsanixResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class IxsanixMakeResponse extends IxsanixResponse<IxsanixMakeRequest> {

   private IxsanixMake make;

   public IxsanixMakeResponse(final IxsanixMakeRequest request, final IHttpResponse response) throws IOException {
       super(request, response);
   }

   public IxsanixMake getMake() {
       return make;
   }

   @Override
   protected void loadJson(String jsonData) {
       make = new IxsanixMake();
       if (isSuccess()) {
           // Decoding starts at the first brace, so any text before the JSON object is skipped.
           Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(jsonData.substring(jsonData.indexOf("{")));
           Iterator<Map.Entry<String, Object>> it = jsonMap.entrySet().iterator();
           HashMap<String, Object> result = null;
           if(it.hasNext()) {
               result = (HashMap<String, Object>) it.next().getValue();
           }
           if (result != null){
               make.setBody((String) result.get("body"));
               // JSONIC decodes numbers as BigDecimal, so rc is read that way and then narrowed;
               // for example, rc 200 becomes the int 200.
               BigDecimal rc = (BigDecimal) result.get("rc");
               make.setRc(rc.intValue());
           }
       }
   }
}
