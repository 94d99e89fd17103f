/*
 * Serializable record pairing a booked amount with a withdrawn amount, plus currency, cash-flow
 * company, a done flag, member id and update time. All values are strings with plain accessors.
 */
package club.dorletia.app.bean;

import java.io.Serializable;

public class TurnOutRecord implements Serializable{	
	String book_amount;
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getBook_amount() {
		return book_amount;
	}
	public void setBook_amount(String book_amount) {
		this.book_amount = book_amount;
	}
	public String getWithdraw_amount() {
		return withdraw_amount;
	}
	public void setWithdraw_amount(String withdraw_amount) {
		this.withdraw_amount = withdraw_amount;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCashflow_company() {
		return cashflow_company;
	}
	public void setCashflow_company(String cashflow_company) {
		this.cashflow_company = cashflow_company;
	}
	public String getDone() {
		return done;
	}
	public void setDone(String done) {
		this.done = done;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	/**
	 * These fields are declared after the accessors that use them, which Java allows because field
	 * references inside methods do not depend on declaration order. The amounts are strings, so
	 * any arithmetic needs parsing first.
	 */
	String withdraw_amount;
	String currency;
	String cashflow_company;
	String done;
	String member_id;
	String updatetime;
}
