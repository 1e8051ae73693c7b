package com.ValvoZa.ZainPass.config;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpParserTest {

    @Test
    public void readsQuestionsAndAnswersInOrderAndSkipsOtherPaths() throws Exception {
        String xml = "<Help><HelpItem><Question> Q1 </Question><Answer>A1</Answer></HelpItem>"
                + "<Other><Question>not help</Question></Other>"
                + "<HelpItem><Question>Q2</Question><Answer>A2</Answer></HelpItem></Help>";
        HelpParser parser = new HelpParser();
        parser.readXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(Arrays.asList("Q1", "A1", "Q2", "A2"), Arrays.asList(parser.getQueAnsQueue().toArray()));
    }
}
