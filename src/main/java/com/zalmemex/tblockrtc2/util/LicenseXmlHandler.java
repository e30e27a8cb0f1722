package com.zalmemex.tblockrtc2.util;

import android.os.Message;

import com.zalmemex.tblockrtc2.license.LicenseClient;
import com.zalmemex.tblockrtc2.license.LicenseResponse;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class LicenseXmlHandler extends DefaultHandler {
    String currentTag = "";
    final SaxXmlParser parser;
    LicenseResponse response = new LicenseResponse();

    LicenseXmlHandler(SaxXmlParser parser) {
        super();
        this.parser = parser;
    }

    //외부 엔티티는 읽지 않고 빈 내용으로 대체한다.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    //현재 태그에 따라 읽은 문자열을 응답 객체에 저장한다.
    @Override
    public void characters(char[] ch, int start, int length){

        String tmpstring = String.copyValueOf(ch, start, length);

        if(currentTag.equalsIgnoreCase("isError")) {
            boolean isError = tmpstring.equalsIgnoreCase("Y");
            response.setError(isError);
        } else if (currentTag.equalsIgnoreCase("Code") || currentTag.equalsIgnoreCase("errorCode")) {
            response.setResultCode(tmpstring);
        } else if (currentTag.equalsIgnoreCase("Message") || currentTag.equalsIgnoreCase("errorMessage")) {
            response.setResultMsg(tmpstring);
        }
    }

    //문서 전체가 종료되었을 때 호출된다.
    //통보받아야 할 내용이 있다면 이 때 각 UI 및 어플리케이션에 전달하면 된다.
    @Override
    public void endDocument() {
        if(parser.handler != null) {
            Message msg = new Message();
            msg.what = LicenseClient.LICENSE_RESPONSE;
            msg.obj = response;

            parser.handler.sendMessage(msg);
        }
    }

    //XML Document 안에서 element의 끝이 감지될 경우 호출 된다.
//	<name><firstName>John</firstName><secondName>Doe</secondName></name>
//	가 있다고 가정했을 경우 'firstName', 'secondName'에서 한번씩 호출되고,
//	'name'에서 한 번 호출된다.
    @Override
    public void endElement(String uri, String localName, String qName) {
        currentTag = "";
    }

    //시작 태그가 만들어졌을 때 호출된다.
    //내용을 읽기 위해 태그의 이름을 전역 변수에 저장한다.
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes){
        currentTag = qName;
    }

}
