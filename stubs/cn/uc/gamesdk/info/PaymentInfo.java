/*
 * Stand-in for the channel game SDK's payment request: keeps what it is given.
 */
package cn.uc.gamesdk.info;

public class PaymentInfo {
	private String customInfo;
	private String roleId;
	private String roleName;
	private String grade;
	private int amount;
	private String notifyUrl;
	private String transactionNumCP;

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setTransactionNumCP(String transactionNumCP) {
		this.transactionNumCP = transactionNumCP;
	}

	@Override
	public String toString() {
		return "customInfo=" + customInfo + " roleId=" + roleId + " roleName=" + roleName + " grade=" + grade
				+ " amount=" + amount + " notifyUrl=" + notifyUrl + " transactionNumCP=" + transactionNumCP;
	}
}
