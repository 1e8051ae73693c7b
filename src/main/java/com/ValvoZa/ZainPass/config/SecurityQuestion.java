/*
 * Pairs a security question with its answer; both are set in the constructor and only read
 * afterwards.
 */
package com.ValvoZa.ZainPass.config;

public final class SecurityQuestion
{
  private String answer;
  private String question;
  
  public SecurityQuestion(String question, String answer)
  {
    this.question = question;
    this.answer = answer;
  }
  
  public final String getAnswer()
  {
    return answer;
  }
  
  public final String getQuestion()
  {
    return question;
  }
}
