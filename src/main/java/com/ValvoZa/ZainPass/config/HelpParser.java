/*
 * Collects help questions and answers from a Help document into one queue. At each Question or
 * Answer end tag under Help/HelpItem, the element's text is appended, so a document with complete
 * items yields question, answer, question, answer in document order.
 */
package com.ValvoZa.ZainPass.config;

import java.util.LinkedList;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class HelpParser
  extends XmlParserBase
{
  private final String answerPath[];
  private final String helpItemTag = "HelpItem";
  private final String helpTag = "Help";
  private final String questionPath[];
  private String currentQuestion;
  private String currentAnswer;
  private String fileName = "";
  private final String questionTag = "Question";
  private final String answerTag = "Answer";
  public Queue queue; // Questions and answers in document order
  
  public HelpParser()
  {
    this.questionPath = new String[] { helpTag, helpItemTag, questionTag };
    this.answerPath = new String[] { helpTag, helpItemTag, answerTag };
    queue = new LinkedList();
  }
  
  /**
   * Returns the live queue, not a copy. Items are not paired, so a HelpItem missing one part
   * shifts the question and answer alternation for every item after it.
   */
  public final Queue getQueAnsQueue()
  {
    return queue;
  }
  
  @Override
  final boolean processXml(XmlPullParser parser)
    throws XmlPullParserException
  {
    switch (parser.getEventType())
    {
    default: 
      break;
    case XmlPullParser.END_TAG: 
      if (isCurrentPath(questionPath))
      {

        currentQuestion = getText();
        queue.add(currentQuestion);
      }
      else if (isCurrentPath(answerPath))
      {
        currentAnswer = getText();
        queue.add(currentAnswer);
      }
      break;
    }
    return true;
  }
  
  public final void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
